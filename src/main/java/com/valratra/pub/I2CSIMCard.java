/*
 * Reads the ICCID and IMSI from a SIM and writes SIM number data through native ist_jni calls,
 * returning either the value or a negative code. The path depends on ist_jni.whoami(). On GZ
 * devices, values are parsed from a raw serial read. On other devices, each operation opens the
 * Bluetooth link through BoxManager, powers the SIM on, calls the native read or write, and powers
 * the SIM off on failure. On CB devices, a failure while the connect type is 1 and Bluetooth is
 * not connected is reported as the Bluetooth error code.
 */
package com.valratra.pub;

import android.bluetooth.BluetoothProfile;
import android.util.Log;

import com.privevel.jni.ist_jni;

import java.io.UnsupportedEncodingException;

public class I2CSIMCard{

    private static I2CSIMCard rwsimcard = null;
    public I2CSIMCard() {
	  
    }

    /**
     * Creates the shared instance on the first call and returns the same one afterwards; the
     * public constructor can still make other instances.
     */
    public static I2CSIMCard getInstance() {
		if(rwsimcard == null){
		    rwsimcard = new I2CSIMCard();
		}
		return rwsimcard;
    }

     /**
      * Swaps each pair of adjacent characters, so "1234" becomes "2143". With an odd length the
      * last character is dropped because the loop stops at length - 1.
      */
     private String swapHL(String data) {
	String temp = "";

	for(int loop = 0; loop < data.length() - 1; loop += 2) {
	    temp += data.charAt(loop + 1);
	    temp += data.charAt(loop);
	}
	
	return temp;
    }

    private String gzGetSimInfo(String param_str) {
	String iccid = "";
	String imsi = "";
	String sRData = null;
	int index;
	byte[] RData = new byte[60];
	ist_jni.readFrmDevice("dev/ttyS4", RData, new int[] { RData.length });
	try {
		sRData = new String(RData, "US-ASCII");
	} catch (UnsupportedEncodingException e) {
	}	

	// Sixty bytes decoded as US-ASCII always give 60 characters, so the comma test decides whether
	// anything is parsed; otherwise an empty string is returned.
	if(sRData != null && sRData.length() > 30){
	    index = sRData.indexOf(",");
	    if(index > 0) {
			// The ICCID is the text before the first comma minus its last four characters,
			// swapped; substring throws if the comma sits before index 4.
			iccid = swapHL(sRData.substring(0, index-4));
			// Keeps characters 3 to 17 of the swapped text, a 15-character IMSI, and throws if the
			// swapped text is shorter than 18.
			imsi = swapHL(sRData.substring(index+1)).substring(3,18);
			
			Log.i("iccid",iccid);
			Log.i("imsi",imsi);
			// Any param_str other than "iccid" returns the IMSI.
			if("iccid".equals(param_str)) return iccid;
			return imsi;
		    }
		}

	return "";
    }
 
    /*
	功    能：获取ICCID信息，超过19位时截取前19位
	返 回 值：正确返回字符串,错误返回错误ID
     */
     public String readICCID19(int cardID)
     {
    String blueVersion = ist_jni.whoami();
	  String iccid = "";

	  if ("GZ".equals(blueVersion)) {
	    iccid = gzGetSimInfo("iccid");
	  } else {
         	iccid = readICCID(cardID);
    	  }
	  // Negative error codes are shorter than 19 characters, so they pass through unchanged.
	  if (iccid.length() > 19) {
	    iccid = iccid.substring(0, 19);
	  }
         return iccid;
     }

    /*
	功    能：获取ICCID信息
	返 回 值：正确返回字符串,错误返回错误ID
     */
    public String readICCID(int cardID) {
	String blueVersion = null;
	String iccid = "";
	int ret = 0;
	try {
		blueVersion = ist_jni.whoami();
		if ("GZ".equals(blueVersion)) {
			iccid = gzGetSimInfo("iccid");
		} else {
			// The finally block closes the link on every path once the try is entered, including
			// this early return and the GZ branch.
			if (BoxManager.getInstance().doBluetoothLogic() == false) {
				return "-9";		// 蓝牙关闭或者连接失败
			}
			ret = ist_jni.I2CPowerOnSIM(this);
			if (ret < 0) {
				iccid = "-99";		// 基带操作错误
			} else {
				iccid = ist_jni.I2CReadSIMCCID(this, cardID);
				if (iccid == null) {
					powerOffSIM();
					iccid = "-100";		// 读取ICCID失败	
				} else if (iccid.startsWith("-")) {
					powerOffSIM();
				}
			}
			
			// On "CB" devices, an error with connect type 1 and Bluetooth not connected is reported
			// as "-9".
			if (iccid.startsWith("-") && "CB".equalsIgnoreCase(ist_jni.whoami())) {
				if (BoxManager.getInstance().getConnectType() == 1 &&
					BoxManager.getInstance().getBluetoothConnectState() != BluetoothProfile.STATE_CONNECTED) {
					iccid = "-9";		// 蓝牙关闭或者连接失败
				}	
			}
		}
		return iccid;
	} catch (Exception e) {
		e.printStackTrace();
	} finally {
		BoxManager.getInstance().doBluetoothLogicClose();
	}

	// Reached only after an exception is caught, because every other path returns inside the try.
	powerOffSIM();
	iccid = "-101";		// 手机系统异常
	return iccid;
    }

    /*
	功    能：获取IMSI信息
	返 回 值：正确返回字符串,错误返回错误ID
   */
    public String readIMSI(int cardID) {
	String blueVersion = ist_jni.whoami();
	  String imsi = "";

	  // GZ devices return the serial-parsed IMSI with no Bluetooth setup or close.
	  if ("GZ".equals(blueVersion)) {
		imsi = gzGetSimInfo("imsi");
	    return imsi;
	  }
	
	int ret = 0;
	imsi = "-101";
	try {
		if (BoxManager.getInstance().doBluetoothLogic() == false) {
				return "-9";		// 蓝牙关闭或者连接失败
		}
	    ret = ist_jni.I2CPowerOnSIM(this);
		if (ret < 0) {
			// imsi still holds "-101" here, so only the CB and connection checks choose between -9
			// and -99.
			if (imsi.startsWith("-") && "CB".equalsIgnoreCase(ist_jni.whoami())) {
				if (BoxManager.getInstance().getConnectType() == 1 &&
					BoxManager.getInstance().getBluetoothConnectState() != BluetoothProfile.STATE_CONNECTED) {
					return "-9";		// 蓝牙关闭或者连接失败
				}
			}
			return "-99";		// 基带操作错误	
		} else {
			imsi = ist_jni.I2CReadSIMIMSI(this, cardID);
			if (imsi == null) {
				powerOffSIM();
				return "-100";		// 读取IMSI失败	
			} else if (imsi.startsWith("-")) {
				powerOffSIM();
			}
			return imsi;
		}
	} catch (Exception e) {
			e.printStackTrace();
	} finally {
			BoxManager.getInstance().doBluetoothLogicClose();
	}

	powerOffSIM();
	return "-101";		// 手机系统异常
    }


    /*
	功    能：下电SIM
   */
    private int powerOffSIM() {
	// Returns the native result, or 0 if the native call throws.
	int result;
	
	try {
		result = ist_jni.I2CPowerOffSIM(this);
	    } catch (Exception e) {
		e.printStackTrace();
		result = 0;
	    }
	
	return result;
    }

    /*
	功    能：写SIM数据
	参    数：imsi -->imsi号码
		 cen_num -->服务中心
		 mobile_num -->手机号码
	返 回  值: 执行成功or失败
   */
    public int writeNumber(int cardID, String imsi, String cen_num, String mobile_num) {
	String blueVersion = ist_jni.whoami();
	int result = 0;
	// GZ devices write nothing and report 0.
	if ("GZ".equals(blueVersion)) {
	    return result;
	}
		
	try {
		if (BoxManager.getInstance().doBluetoothLogic() == false) {
				return -99;		// 蓝牙关闭或者连接失败
		} else {
			// If the native write throws, result stays 0, so the SIM is powered off and the link
			// closed below.
			result = ist_jni.I2CWriteSIMData(this, cardID, imsi, cen_num, mobile_num);
		}
	} catch (Exception e) {
			e.printStackTrace();
	}
	
	// A negative result is a failure. With connect type 1 and Bluetooth not connected, it becomes
	// -99 and the SIM is neither powered off nor the link closed.
	if (result < 0 && "CB".equalsIgnoreCase(ist_jni.whoami())) {
		if (BoxManager.getInstance().getConnectType() == 1 &&
			BoxManager.getInstance().getBluetoothConnectState() != BluetoothProfile.STATE_CONNECTED) {
			result = -99;		// 蓝牙关闭或者连接失败
		} else {
			powerOffSIM();
			BoxManager.getInstance().doBluetoothLogicClose();
		}
	} else {
		powerOffSIM();
		BoxManager.getInstance().doBluetoothLogicClose();
	}
	
	return result;
    }
    
    /**
     * Runs one ICCID read on card 1 and prints a completion message; the read result is discarded.
     */
    public static void main(String[] argv) {
          I2CSIMCard my_i2csim = new I2CSIMCard();
          my_i2csim.readICCID(1);
          System.out.print("读写卡结束.....!");
    }
    
}
