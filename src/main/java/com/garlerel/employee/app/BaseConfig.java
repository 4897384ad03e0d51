/*
 * Holds constants shared across the app: the server base addresses, SharedPreferences file names
 * and keys, the local database name and version, status codes sent in handler messages, and
 * database operation markers. Apart from the two mutable static time fields, every member is a
 * compile-time constant.
 */
package com.garlerel.employee.app;

public class BaseConfig {
    /**
     * Base address of the server. Request paths are built from this value.
     */
    public final static String BaseUrl = "http://www.jobsite.example";
	
  //更目录
    public final static String PhotoUrlHead = "http://www.jobsite.example/image_show?url=";

	//引导页标志
	public final static String EmployGuide = "employGuide";
	/**
	 * Keys for preference flags that record whether each guide screen has been shown.
	 */
	public final static String HomeGuide = "homeGuide";
	public final static String TweetGuide = "tweetGuide";
	public final static String TweetDetailGuide = "tweetDetailGuide";
	public final static String PostTweetGuide = "postTweetGuide";
	public final static String JobGuide = "jobGuide";
	public final static String JobDetailGuide = "jobDetailGuide";
	public final static String NameGuide = "nameGuide";
	public final static String IDGuide = "idGuide";

	/**
	 * Preference key name only. The stored value is written and read elsewhere.
	 */
	public final static String ServantIsNull = "servantIsNull";


	public final static String ServiceNumber = "ServiceNumber";
	//定位,我的经纬度
	public final static String MyLocationX = "MyLocationX";
	/**
	 * Key paired with MyLocationX, holding the other half of the stored longitude/latitude pair.
	 */
	public final static String MyLocationY = "MyLocationY";


	/**
	 * Preference key for a stored download id.
	 */
	public final static String downLoad_id = "downLoad_id";


    /**
     * Keys for the chosen area and city, read together when restoring location choices.
     */
    public final static String AREAID = "areaId";
    public final static String CityId = "cityId";
    public final static String CityName = "cityName";

	/**
	 * Keys that store selected indices, such as positions in pickers, rather than the values
	 * themselves.
	 */
	public final static String YearIndex = "yearIndex";
	public final static String Height1Index = "height1Index";
	public final static String Height2Index = "height2Index";
	public final static String Height3Index = "height3Index";


    /**
     * Unlike the other members these are not final. Any code can set them, and the values are
     * shared by the whole process.
     */
    public static long MOTHSTARTTIME;
    public static long MOTHENDTIME;

    //重置数据
    public final static String IsClearData = "cleardatetime";
	/**
	 * Keys recording login state details: whether a job was submitted, the person type and the
	 * member id.
	 */
	public final static String IsSubJob = "isSubJob";
	public final static String LoginPersonType = "loginpersontype";
	public final static String LoginMemberId = "loginmemberid";





    //数据库
    public final static String DB_NAME = "yuepin.db";
    /**
     * Passed to SQLiteHelper together with DB_NAME when the helper is obtained at startup.
     */
    public final static int DB_VERSION = 1;
	//消息个数
	public final static String Positive = "positive";
	/**
	 * Keys for counts of review kinds and of finished work.
	 */
	public final static String Negative = "negative";
	public final static String Moderate = "moderate";
	public final static String FinishWorkNum = "finishWorkNum";
	//待审核个数
	public final static String WaitReviewNum = "waitReviewNum";
	//登录
	public final static String IsLogin = "islogin";
	/**
	 * Keys for cached account fields. The Is...Null names are keys only and hold no null checks.
	 */
	public final static String NickName = "nickname";
	public final static String PhoneNum = "phonenum";
	public final static String AccountFullInfo = "accountFullInfo";
	public final static String Score = "score";
	public final static String IsFullName = "fullname";
	public final static String IsIdCardNull = "idcard";
	public final static String IsGenderNull = "gender";
	public final static String IsHeightNull = "height";
	public final static String IsUniversityNull = "university";
	public final static String IsSpecialtyNull = "specialty";
	public final static String InvitationCode = "invitationCode";
	public final static String HeadPhoto = "headPhoto";

    //服务端统一提示数据正在提交,请稍后。
    public final static String submitData = "数据提交中......";


	//启动标记
	public final static String IsCopyDB = "isCopyDB";
	/**
	 * ProjectApplaction sets this in the spfName preferences once all tables have been created.
	 */
	public final static String IsCreateDB = "isCreateDB";

    /**
     * Names of the two SharedPreferences files. spfName holds the startup flags IsCopyDB and
     * IsCreateDB.
     */
    public final static String spfName = "spfconfig";
    public final static String spf4Setting = "spf4setting";


    //sendToTarget
    public final static int SUCCESS = 1;
    /**
     * These status codes overlap in value with the database markers below. For example, SUCCESS
     * and INSERT are both 1, so a code only has meaning within its own group.
     */
    public final static int FAIL = -1;//服务器异常(和服务器通信发生错误e)
	public final static int WARNNING = 3; //网络异常
	public final static int ERROR = 4;//系统错误.内部错误
	public final static int LOSE = 5;//登陆信息失效

    //数据库操作
    /**
     * 数据库操作 数据判定标记
     */
    /**需要插入的数据，并且数据库为空*/
    public final static int INSERT = 1;
    /**需要更新，并且数据库的版本号大*/
    public final static int UPDATE = 2;
    /**不需要更新，因为数据库中的版本号和现有的版本号相同*/
    public final static int UNNEED_UPDATE = 5;
    /**
     * DELETE is 3, which WARNNING also uses. UNNEED_UPDATE is 5, which LOSE also uses.
     */
    public final static int DELETE = 3;
    //批量插入和更新标识
	public final static int INSERT_OR_UPDATE = 4;
    //升级本地数据库
    public final static int UPDATELOCALSTART = 3000;
    /**
     * Together with UPDATELOCALSTART this marks a 3000 to 3100 pair of codes used around the local
     * database upgrade.
     */
    public final static int UPDATELOCALEND = 3100;

}
