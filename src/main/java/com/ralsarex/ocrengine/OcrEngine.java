/*
 * Reads identity card fields from an image file through IDCardImage and copies them into an IDCard
 * supplied by the caller. doOCRbyPath picks the front or back reader from the discern code. Each
 * reader returns false when the result is null, starts with ERR or has no comma. Otherwise it
 * splits the result on commas and sets fields by position, returning false when there are too few
 * fields or an exception is thrown.
 */
package com.ralsarex.ocrengine;

import android.content.Context;
import android.util.Log;

import com.valratra.pub.IDCardImage;

public class OcrEngine {
	
	private static final int DISCERN_FRONT = 1;
	private static final int DISCERN_BACK = 2;
	private static final String TAG = "OcrEngine";
	
	public static boolean doOCRbyPath(Context context,String fileName,int discern,IDCard idcard) {
		// Only DISCERN_FRONT selects the front reader; any other value, including an unknown code,
		// goes to the back reader.
		if(discern == DISCERN_FRONT){
			return doFrontbyPath(context, fileName, idcard);
		}else{
			return doBackbyPath(context, fileName, idcard);
		}
	}
	
	public static boolean doFrontbyPath(Context context,String fileName,IDCard idcard){
		boolean result = true;
		try {
			String mScanResult = IDCardImage.getInstance().getFrontInfo(context, fileName);
			if(mScanResult == null || mScanResult.startsWith("ERR")
					|| mScanResult.indexOf(",") <= -1){
				return false;
			}
			String[] idArray = mScanResult.split(",");
			// The fields are positional: name, sex, birthday, nation, address, number. Fields past
			// the sixth are ignored, and with fewer than six the idcard is left unchanged.
			if(idArray.length >=6){
				Log.d(TAG, mScanResult);
				idcard.setName(idArray[0]);
				idcard.setSex(idArray[1]);
				idcard.setBirthday(idArray[2]);
				idcard.setNation(idArray[3]);
				idcard.setAddress(idArray[4]);
				idcard.setNum(idArray[5]);				
			}else{
				result = false;
			}
		
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		} 
		return result;
	}
	
	public static boolean doBackbyPath(Context context,String fileName,IDCard idcard){
		boolean result = true;
		try {
			String mScanResult = IDCardImage.getInstance().getBackInfo(context, fileName);
			if(mScanResult == null || mScanResult.startsWith("ERR")
					|| mScanResult.indexOf(",") <= -1){
				return false;
			}
			String[] idArray = mScanResult.split(",");
			// The back fields by position are issuing, start time and end time, and the idcard is
			// only changed when all three are present.
			if(idArray.length >=3){
				Log.d(TAG, mScanResult);
				idcard.setIssuing(idArray[0]);
				idcard.setStarttime(idArray[1]);
				idcard.setEndtime(idArray[2]);
			}else{
				result = false;
			}
					
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	public static void main(String[] args) {
	}

}
