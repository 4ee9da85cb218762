/*
 * Declares shared integer codes and process-wide settings: two groups of activity codes, a run of
 * message codes, a static list of Activity instances, network endpoints and connection timeouts.
 * Only the integer codes are final. The list, the endpoints and the timeouts are plain static
 * fields that any class can read or reassign at runtime.
 */
package com.ralsarex.bss.crm.comm;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class Const {
	public static final int ACTIVITY_INDENT_CODE = 1;
	public static final int ACTIVITY_TML_CODE = 2;
	public static final int ACTIVITY_QR_CODE = 3;
	
	/**
	 * This group reuses the values 1 to 3 of the group above, so a code cannot be told apart from
	 * the other group by its value alone.
	 */
	public static final int ACTIVITY_SCANNER_CODE = 1;
	public static final int ACTIVITY_CAMERA_CODE = 2;
	public static final int ACTIVITY_OCRCAMERA_CODE = 3;
	public static final int ACTIVITY_SUBOCRCAMERA_CODE = 4;
	
	/**
	 * Static and mutable, it lives as long as the process, so any Activity added here stays
	 * reachable until it is removed.
	 */
	public static List<Activity> activityList = new ArrayList<Activity>();
	
	public static final int SESSION_LOSE = 3000000;
	public static final int SALE_ORDER_CHANGE = 103;
	public static final int CHANGE_CURRENT_CAR_NUM = 104;
	public static final int CURRENT_SALE_ORDER_DELE = 105;
	public static final int BUTTON_CHANGE_TITLE = 106;
	public static final int NEED_UPDATE_APP = 107;
	public static final int DOWN_FILE_SUCCESS = 108;
	public static final int QUERY_CHANNEL_FAIL = 109;
	public static final int QUERY_CUSTINFO_FAIL = 110;
	/**
	 * These sit at 1001 and 1002 rather than in the 103 to 118 run, so a range check over that run
	 * would miss them.
	 */
	public static final int QUERY_CUSTINFO_SUCCESS = 1001;
	public static final int QUERY_CHANNEL_SUCCESS = 1002;
	
	public static final int VPN_INIT_SUCCESS = 111;
	public static final int UPLOAD_SIGNATURE_SUCCESS = 112;
	public static final int UPLOAD_SIGNATURE_FAIL = 113;
	public static final int SAVE_PHOTO_FAIL = 114;
	public static final int LOAD_PAGE_FAIL = 115;
	public static final int INIT_SESSION_SUCCESS = 116;
	public static final int INIT_SESSION_FAIL = 117;
	public static final int NO_TOUCH_EVENT = 118;
	
	/**
	 * Not final, so a later assignment changes the value for every reader that comes after it.
	 */
	public static String reqAuthAddress = "http://192.168.1.17/portal/authService";
	
	
	public static String xrainbowIpAddress = "192.168.2.204";
	public static int connectTimeout = 30000;
	public static int readTimeout = 60000;
	
	//测试Ip和Port
	public static String tmlView    = "http://203.0.113.10/QuickSo/terminal/tmlView.jsp";
	public static String chooseOffer  = "http://203.0.113.10/QuickSo/offer/chooseOffer.jsp";
	public static String preChooseNbr = "http://203.0.113.10/QuickSo/terminal/preChooseNbr.jsp";
	public static String saleOrderCart = "http://203.0.113.10/QuickSo/bpr/saleOrderCart.jsp";
}
