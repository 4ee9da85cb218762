/*
 * Declares the Java side of a native library. Every method is static native, so each call goes
 * straight into the library loaded by the static initializer, and no Java state is kept here. By
 * their names and comments the methods form groups: I2C power, SIM and battery access; ID card
 * reading with per-field byte-buffer getters; the 3G module and AT commands; network connection
 * points; OCR; printing, including the Bluetooth cb printer calls; GPIO; camera; and raw device
 * read and write. Many calls take an untyped Object first argument and return int status codes.
 */
package com.privevel.jni;

import android.bluetooth.BluetoothDevice;

/**
 * The runtime links each native method to the loaded library by package, this class name, the
 * method name and its parameter types. Renaming any of them or moving the class can make calls
 * fail with UnsatisfiedLinkError at the first call rather than at compile time.
 */
public class ist_jni {
	static {
		// Runs once when the class is first initialized, before any native method can be called.
		// The bare name is mapped to the platform's file name by System.mapLibraryName. If the
		// library cannot be found, the error leaves this class unusable for the rest of the
		// process.
		System.loadLibrary("ist_jni");
	}

	/**
	 * 打开相机电源
	 * 
	 * @return 执行结果
	 */
	public static native String I2COpenCamPower(Object oLevel, String szInput);
	/**
	 * 关闭相机电源
	 * 
	 * @return 执行结果
	 */
	public static native String I2CCloseCamPower(Object oLevel);
	
	/**
	 * I2C读取IISA号码
	 */
	public static native String I2CGetIISANumber(Object oLevel);
	
	/**
	 * I2C写入IISA号码
	 */
	public static native int I2CWriteIISANumber(Object oLevel, String szInput);
	
	
	/**
	 * I2C读取SIM的CCID
	 * 
	 * @return CCID
	 */
	public static native String I2CReadSIMCCID(Object oLevel, int nSIM);
	
	/**
	 * I2C读取SIM的IMSI
	 * 
	 * @return IMSI
	 */
	public static native String I2CReadSIMIMSI(Object oLevel, int nSIM);
	
	
	/**
	 * I2C写入SIM的ICCID,IMSI
	 */
	public static native int I2CWriteSIMData(Object oLevel, int nSIM, String szKey, String szIccID, String szIMSI);
	
	
	
	/**
	 * I2C获取电池电压
	 */
	public static native int I2CGetBatDianYaAll(Object oLevel);
	

	/**
	 * I2C获取电池充电状态
	 */
	public static native int I2CGetBatCDState(Object oLevel);

	/**
	 * I2C获取电池电压状态
	 */
	public static native int I2CGetBatVStat(Object oLevel);
	
	/**
	 * 设置充电电流
	 */
	public static native int I2CSetCDDianLiu(Object oLevel, int line);
	
	/**
	 * Same shape as the other battery reads: one Object argument and an int result. The compiler
	 * therefore cannot check what is passed as oLevel.
	 */
	public static native int I2CGetBatFDDianLiu(Object oLevel);
	
	/**
	 * 获取充电电流
	 */
	public static native int I2CGetBatCDDianLiu(Object oLevel);
	

	/**
	 * 电池初始化
	 */
	public static native int I2CBatteryInit(Object oLevel);
	
	/**
	 * sim卡上电
	 */
	public static native int I2CPowerOnSIM(Object oLevel);
	
	/**
	 * sim卡下电
	 */
	public static native int I2CPowerOffSIM(Object oLevel);
	
	
	

	/**
	 * 初始化IMSI和IMEI
	 * 
	 * @return 执行结果
	 */
	public static native int initIMSIAndIMEI(int nXpos);
	/**
	 * Returns an array built by native code. Its length is the only count of entries the caller
	 * gets, and the declaration does not rule out a null return.
	 */
	public static native String[] istUpdateGetPatchList(String ssID);
	/**
	 * Open, GetRet and Close share the istUpdate prefix. GetRet and Close take no arguments, so
	 * whatever they act on is kept inside the native library between calls.
	 */
	public static native int istUpdateOpen(String ssID1, String ssID2, int i);
	public static native int istUpdateGetRet();
	public static native int istUpdateClose();

	/**
	 * 读取身份证
	 * 
	 * @return 执行结果
	 */
	public static native int readIdCard();

	/**
	 * 获取姓名信息buff
	 */
	public static native byte[] getIdName();

	/**
	 * 获取性别信息buff
	 */
	public static native byte[] getIdSex();

	/**
	 * 获取民族信息buff
	 */
	public static native byte[] getIdNation();

	/**
	 * 获取出生日期信息buff
	 */
	public static native byte[] getIdBirth();

	/**
	 * 获取地址信息buff
	 */
	public static native byte[] getIdAddr();

	/**
	 * 获取新地址信息buff
	 */
	public static native byte[] getIdNewAddr();

	/**
	 * 获取证件号码信息buff
	 */
	public static native byte[] getIdNbr();

	/**
	 * 获取签发机关信息buff
	 */
	public static native byte[] getIdGA();

	/**
	 * 获取有效期开始日期信息
	 */
	public static native byte[] getIdStart();

	/**
	 * 设置OCR配置项
	 * 
	 * @return 执行返回码
	 */
	public static native int setOcr(String optItem, String optArg);

	/**
	 * 获取有效期结束日期信息
	 */
	public static native byte[] getIdEnd();

	/**
	 * 获取证照数据信息
	 */
	public static native byte[] getIdLicData();

	/**
	 * 获取OCR识别文本1
	 */
	public static native byte[] getOcrTxt1();

	/**
	 * 获取OCR识别文本2
	 */
	public static native byte[] getOcrTxt2();

	/**
	 * 获取照片信息
	 */
	public static native byte[] getIdPhoto();

	/**
	 * Hands the caller's text to the native side and reports back an int status.
	 */
	public static native int log(String text);

	public static native boolean hasSDCard();

	public static native String getIdCardPhotoDir();

	/**
	 * 判断是否存在3G卡
	 */
	public static native boolean has3gCard();

	/**
	 * 拷贝3G的日志
	 * 
	 * @return 执行结果
	 */
	public static native int copy3gLog(int nXPos);

	/**
	 * 读取3G模块日志
	 * 
	 * @return 日志信息
	 */
	public static native String get3gLog();

	/**
	 * 打开3g的日志打印
	 * 
	 * @return 是否成功标志
	 */
	public static native boolean open3gLog(int nLevel);

	/**
	 * 关闭3g的日志打印
	 * 
	 * @return 是否成功标志
	 */
	public static native boolean close3gLog();

	/**
	 * 打开3g
	 * 
	 * @return 执行结果
	 */
	public static native int open3g();

	/**
	 * 关闭3g
	 * 
	 * @return 执行结果
	 */
	public static native int close3g();

	/**
	 * 检查3g信号并返回信号值
	 * 
	 * @return 信号值
	 */
	public static native String getSignalVal();

	/**
	 * 获取最后一个错误代码
	 * 
	 * @return 错误代码
	 */
	public static native int getLastErrCode();

	/**
	 * 获取当前信号值
	 */
	public static native String getNowSignalVal();

	/**
	 * openAt and closeAt take no arguments, so anything they open or close is held natively rather
	 * than in a Java handle.
	 */
	public static native int openAt();

	public static native int closeAt();

	/**
	 * 设置IO口的GPIO
	 * 
	 * @return 返回码
	 */
	public static native int setGpio(int xpos, int val);

	/**
	 * 设置IO口的GPIO K1-K9
	 * 
	 * @return 返回码
	 */
	public static native int setGpioK(int nXPos, int nVal);

	/**
	 * 获取IO口的GPIO
	 */
	public static native int getGpio(int xpos);

	/**
	 * 获取GPIO K1-K9
	 */
	public static native int getGpioK(int nXPos);

	/**
	 * 获取APN
	 */
	public static native String getAPN();

	/**
	 * 设置APN
	 */
	public static native int setAPN(String APNStr);

	/**
	 * 获取版本名称
	 * 
	 * @return 版本号
	 */
	public static native String getVersion();

	/**
	 * 上传图片
	 * 
	 * @return 上传返回码
	 */
	public static native int uploadBmp(byte[] bmpBuff, int buffLen, int height,
			int width);

	/**
	 * 打印JPG图片
	 */
	public static native int printJpg(Object oLevel, String path, int width,
			int height, String szStr);

	/**
	 * 设置连接类型
	 */
	public static native void cbSetConnectType(int connectType);

	/**
	 * 重新连接
	 */
	public static native boolean cbReConnect();
	
	/**
	 * Returns a String, unlike the ID card field getters, which hand back raw byte arrays whose
	 * character encoding the caller must choose.
	 */
	public static native String cbReadBarCode();
	

	/**
	 * 查询蓝牙状态
	 * 
	 * @return 0：未连接；1:已经连接 2：连接异常
	 */
	public static native int cbGetState();

	
	/**
	 * 获取蓝牙设备
	 */
	public static native BluetoothDevice cbGetDevice();

	/**
	 * 连接蓝牙设备
	 * 
	 * @param device
	 */
	public static native boolean cbConnect(BluetoothDevice device);

	/**
	 * 连接上次的蓝牙设备
	 */
	public static native boolean cbConnectLastBluetooth();
	
	/**
	 * 关闭蓝牙连接
	 */
	public static native void cbClose();
	

	/**
	 * 初始化蓝牙 <br>
	 * BLUE_OK = 0, BLUE_OPENED_ERR = -1 (already opened), BLUE_JSON_ERR = -2 (get blue.ini
	 * error), BLUE_CONNECT_ERR = -3 (connect the printer error), BLUE_ENABLE_ERR = -4 (open
	 * bluetooth failed), BLUE_STOP_ERR = -5 (central open bluetooth failed), BLUE_UNSTOP_ERR =
	 * -6 (central close bluetooth failed), BLUE_CENTRAL_CONNECT_ERR = -7 (central init ble
	 * failed)
	 */
	public static native int cbInitBlue();

	/**
	 * 释放蓝牙
	 */
	public static native int cbUnInitBlue();

	/**
	 * 获取已配对的蓝牙设备
	 */
	public static native BluetoothDevice cbGetPairedDevice(String name);

	/**
	 * The mode setters take only ints. Nothing in these declarations limits the range of nItem or
	 * the mode values, so checking them is left to the native side.
	 */
	public static native int cbPrtSetMode(int accelerator1, int accelerator2,
			int accelerator3);

	public static native int cbPrtSetModeVal(int nItem, int modeVal);

	public static native int cbPrtSetModeGo();

	public static native int cbPrtGetBlackLines();

	public static native int cbPrtGotoBlack(int nSpace);

	public static native int cbPrtSetBlackRL(int val);

	public static native int cbPrtWriteBlackMark(int nIPos);

	/**
	 * Java passes array references, so values beyond the single int result can come back only if
	 * the native code writes into nArr and nValid. The caller decides both array sizes.
	 */
	public static native int cbPrtReadBlackVal(int nArr[], int nValid[]);

	public static native int cbPrtBarCode(String str);

	public static native int cbPrtSetAlignMode(int val);

	public static native int cbPrtSetFontSize(int nFontSize);

	public static native int cbPrtSetCharSpace(int nNum);

	public static native int cbPrtSetSpacing(int nType, int nNum, int bFlag);

	public static native int cbPrtAutoReturn(int val);

	public static native int cbPrtReset();
	
	public static native int cbPrtFeed(int nFeedLine);
	
	/**
	 * Takes height before width, as uploadBmp does, while printJpg takes width first. Both are
	 * plain ints, so swapping them still compiles.
	 */
	public static native int cbPrtMemBmp(byte[] imgBuff, int h, int w);

	/**
	 * cbPrtbufPrint takes no arguments, so anything it prints from the title and text given to the
	 * cbPrtbufSet calls is kept inside the native library between calls.
	 */
	public static native int cbPrtbufInit(int titleSize);
	
	public static native int cbPrtbufSetTitle(String strTitle);
	
	public static native int cbPrtbufSetText(String strContent);

	public static native int cbPrtbufSetTextBold(String strBold);
	
	public static native int cbPrtbufPrint();
	
	
	/*********************************************************************************/
	/*********************3G模块***************************/
	/*********************************************************************************/

	/**
	 * 打开3G通信模块
	 * 
	 * @return 执行结果
	 */
	public static native int open3GModule(String path, int baud);

	/**
	 * 关闭3G通信模块
	 * 
	 * @return 执行结果
	 */
	public static native int close3GModule(int iCmd);

	/**
	 * 关闭3G通信模块
	 * 
	 * @return 执行结果
	 */
	public static native int close3GModuleShutdown(int iCmd);

	/**
	 * 获取3G模块的信息
	 * 
	 * @return 执行结果
	 */
	public static native int get3gInfo(Object oLevel);

	/**
	 * 获取当前3G模块的网络信息
	 */
	public static native String get3gQD(String infor);

	/**
	 * Takes a numeric port instead of the information string that get3gQD takes; both return a
	 * String.
	 */
	public static native String get3gQDbyPort(int port);

	/**
	 * 获取当前3G模块的IMEI号码
	 * 
	 * @return 通信模块的IMEI号码
	 */
	public static native String getIMEI();

	/**
	 * 获取当前3G模块的IMSI号码
	 * 
	 * @return 通信模块的IMSI号码
	 */
	public static native String getIMSI();

	/**
	 * 获取版本
	 */
	public static native String getBinVersion(String evdoPath);

	/**
	 * 判断是否有IMEI号码
	 * 
	 * @return 是否有IMEI号码的标志
	 */
	public static native boolean hasIMEI();

	/**
	 * 判断是否有IMSI号码
	 * 
	 * @return 是否有IMSI号码的标志
	 */
	public static native boolean hasIMSI();

	/**
	 * 判断是否有默认路由
	 */
	public static native boolean hasDefRoute();

	/**
	 * 获取设备的基站信息
	 */
	public static native String getCellID();

	/**
	 * 获取设备的LAC信息
	 */
	public static native String getLac();

	/**
	 * 获取设备的网络状态
	 * 
	 * @return 执行结果
	 */
	public static native int get3gStat(Object oLevel);

	/**
	 * 获取设备的以太网状态
	 * 
	 * @return 执行结果
	 */
	public static native int getLanStat();

	/**
	 * Takes no input and returns a bare int status, like getLanStat.
	 */
	public static native int getHzStat();

	/**
	 * 获取设备的主DNS
	 */
	public static native String getDns1();

	/**
	 * 获取设备的备用DNS
	 */
	public static native String getDns2();

	/**
	 * getAddrX and getAddrY read the two values separately, but setAddrXY sets both in one call.
	 * One value cannot be changed without also passing the other.
	 */
	public static native int getAddrX();

	public static native int getAddrY();

	public static native int setAddrXY(int addrX, int addrY);

	/**
	 * 发送AT命令并接收返回数据
	 * 
	 * @return 执行结果
	 */
	public static native int sendAndRecv(Object oLevel, String szATCmd,
			int iTmout, byte[] bsSend, byte[] bsRecv, int iRecvSize);

	/**
	 * 发送AT命令
	 */
	public static native String sndAT(String szCmd, String szArg);

	/**
	 * Takes only a command string, while sndAT also takes an argument string; both return a
	 * String.
	 */
	public static native String getAt(String szCmd);

	public static native int delTdb();

	/****************************************************************
	 * 网络模块
	 ***************************************************************/

	/**
	 * 添加网络连接 <发现则修改，没有则添加>
	 * 
	 * @return 执行结果
	 */
	public static native int netPointSet(String netPoint, String netChnl);

	/**
	 * 删除网络连接
	 * 
	 * @return 执行结果
	 */
	public static native int netPointDelete(String netPoint);

	/**
	 * 获取网络连接列表
	 */
	public static native String[] netPointList();

	/**
	 * 根据连接点获取信息
	 */
	public static native String netPointGet(String netPoint);

	/**
	 * 打开连接网络
	 */
	public static native int netPointOpen(String str, boolean check);

	/**
	 * 关闭网络连接
	 * 
	 * @return 执行结果
	 */
	public static native int netPointClose();

	/**
	 * 获取本机IP
	 */
	public static native String getLocalIp();

	/**
	 * 按日期读取系统密码
	 */
	public static native String readSysPwdByDate();

	/**
	 * 重置设备信息
	 * 
	 * @return 执行结果
	 */
	public static native int resetScr();

	/****************************************************************
	 * 识别模块
	 ***************************************************************/

	/**
	 * 识别库初始化
	 * 
	 * @return 执行结果
	 */
	public static native int initSo(int[] ints);

	/**
	 * 识别处理-增强OCR
	 * 
	 * @return 执行结果
	 */
	public static native int doOcr2(String imagePath);

	/**
	 * 识别处理-扫描件OCR
	 * 
	 * @return 执行结果
	 */
	public static native int doOcr(String imagePath);

	/**
	 * 新识别处理-OCR
	 * 
	 * @return 执行结果
	 */
	public static native int doOcrNew(String imagePath, int iType,
			String message);

	/**
	 * 打印字符串
	 */
	public static native int printString(Object oLevel, String bmpPath);

	/**
	 * 获取打印机状态
	 */
	public static native int getPrtStatus(Object oLevel);

	/**
	 * Takes the same untyped oLevel object as the I2C and print calls and returns an int.
	 */
	public static native int readADC(Object oLevel);

	/**
	 * 打印BMP图片
	 */
	public static native int printBmp(int xpos);

	/**
	 * 打印格式化信息
	 */
	public static native int printFormatInfo(Object oLevel, String str);

	/*********************************************************************
	 * * * * 摄像头 * * *
	 ****************************************************************/
	public static native int videoOpen(String device, int width, int height,
			int maxPoint, int type);

	/**
	 * Takes an int rather than the device path given to videoOpen. How that int maps to an opened
	 * device is decided natively.
	 */
	public static native int videoClose(int num);

	/**
	 * 向设备写入数据
	 */
	public static native int writeToDevice(String device, byte[] strBuff,
			int buffSize);

	/**
	 * 从设备读取数据
	 */
	public static native int readFrmDevice(String device, byte[] strBuff,
			int[] readSize);

	/**
	 * Takes no input and returns a String produced entirely on the native side.
	 */
	public static native String whoami();

}
