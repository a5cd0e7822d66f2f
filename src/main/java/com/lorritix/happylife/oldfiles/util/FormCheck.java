/*
 * Checks registration form input and maps the results to Chinese error messages. Each isXxxOk
 * method returns OK (100) or an error code. The matching getErroMsgXxx method uses that code as an
 * index into its message array, which is ordered ErroFormat, ErroLessThan6, ErroEmpty. Phone
 * numbers differ: their failure code is the expected digit count, and it is printed in the
 * message.
 */
package com.lorritix.happylife.oldfiles.util;

public class FormCheck {
    /**
     * These codes double as array indexes, and MaxErro is the array length.
     */
    public static final int ErroFormat=0; //格式有问题
    public static final int ErroLessThan6=1; //小于六位
    public static final int ErroEmpty=2; //为空
    public static final int MaxErro=3; //错误最大个数
    public static final int OK=100;

    private static final String[] ErroMsgAccout={
        "账号必须字母开头", //ErroFormat
        "账号不能少于6位",
        "请输入账号"
    };
    private static final String[] ErroMsgPassword={
        "密码不能少于6位",
        "密码不能少于6位",
        "请输入密码"
    };
    private static final String[] ErroMsgPassword2={
        "两次密码不相同",
        "密码不能少于6位",
        "请输入确认密码"
    };
    private static final String[] ErroMsgCellPhone={
        "手机号码格式不对",
        "手机号码格式不对",
        "手机号码不能为空"
    };
    private static final String[] ErroMsgEmail={
        "邮箱格式不对",
        "邮箱格式不对",
        ""
    };
    private static final String[] ErroMsgCheckcode={
            "验证码应为为6位数字，你输入的格式不对，请检查！",
            "验证码应为为6位数字，你输入的格式不对，请检查！",
            "验证码不能为空"
        };
    /**
     * OK and any code of MaxErro or more return an empty string, while a negative code throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getErroMsgAccout(int erroId){
        if(erroId<MaxErro) return ErroMsgAccout[erroId];
        return "";
    }
    public static String getErroMsgPassword(int erroId){
        if(erroId<MaxErro) return ErroMsgPassword[erroId];
        return "";
    }
    public static String getErroMsgPassword2(int erroId){
    	if(erroId<MaxErro) return ErroMsgPassword2[erroId];
    	return "";
    }
    public static String getErroMsgCellPhone(int erroId){
    	if(ErroEmpty==erroId) return ErroMsgCellPhone[erroId];
    	return "对不起，你输入的手机号码不符合"+erroId+"位规则";
    }
    public static String getErroMsgEmail(int erroId){
        if(erroId<MaxErro) return ErroMsgEmail[erroId];
        return "";
    }
    /**
     * The account must start with a letter and hold only ASCII letters and digits. For example,
     * "a12345" gives OK, while "1abcde" and "ab_cde" give ErroFormat.
     */
    public static int isAccoutOk(String accout){
        int erroId=ErroFormat;
        String pattern;
        boolean isMatch;
        if(accout.length()==0) erroId=ErroEmpty;
        else if(accout.length()<6) erroId=ErroLessThan6;
        else{
            pattern="[a-zA-Z][a-zA-Z0-9]{5,}";
            isMatch=accout.matches(pattern);
            if(isMatch) erroId=OK;
        }
        return erroId;
    }
    public static int isPasswordOk(String password){
        int erroId=ErroFormat;
        // Only the length is checked, and any characters are allowed: "" gives ErroEmpty, "abc"
        // gives ErroLessThan6 and "abcdef" gives OK.
        erroId=password.length()==0?ErroEmpty:(password.length()<6?ErroLessThan6:OK);
        return erroId;
    }
    public static int isPassword2Ok(String password1,String password2){
        int erroId=ErroFormat;
        // The confirmation's length is checked first, so an empty or short entry gives
        // ErroLessThan6, never ErroEmpty, even if it matches.
        erroId=password2.length()<6?ErroLessThan6:(password1.equals(password2)?OK:ErroFormat);
        return erroId;
    }
    public static int isCellPhoneOk(String country,String cellphone){
    	// The text before the first space in country picks the pattern. If there is no space, or
    	// the space is at index 0, cordNumber stays empty, so any run of digits passes and a
    	// failure reports 8.
    	int		indexSpase		=	country.indexOf(' ');
    	String	cordNumber	=	"";
    	int		maxLength	=	8;	//默认是8位
    	String	pattern	= "[0-9]{1,}";
    	if(indexSpase>0) cordNumber=country.substring(0, indexSpase);
    	//+86 大陆11位以1开头，其余是0-9
		//+852香港 手机号码8位，第一位是6、9，其余7位是 0-9
		//+853 澳门手机号码8位，第一位是6，其余7位是数字 0-9
		//+886 台湾手机号码8位，第一位是9，其余7位是0-9
		//+63 菲律宾手机号码10位，第一位是9，其余9位是0-9
		//+60 马来西亚手机号码9位，第一位是1，其余8位是0-9
		//+65 新加坡手机号码8位，第一位是8、9，其余7位是0-9
    	if(cordNumber.equals("+86")) {pattern= "1[0-9]{10}";maxLength=11;}
    	else if(cordNumber.equals("+852")){pattern= "[69][0-9]{7}";}
    	else if(cordNumber.equals("+853")){pattern= "6[0-9]{7}";}
    	else if(cordNumber.equals("+886")){pattern= "9[0-9]{7}";}
    	else if(cordNumber.equals("+63")) {pattern= "9[0-9]{9}";maxLength=10;}
    	else if(cordNumber.equals("+60")) {pattern= "1[0-9]{8}";maxLength=9;}
    	else if(cordNumber.equals("+65")){pattern= "[89][0-9]{7}";}
    	int erroId;    	
    	// A failure returns maxLength, for example 11 for "+86 …" with "12345". No length is below
    	// 8, so this code never collides with ErroEmpty (2).
    	erroId=cellphone.length()==0?ErroEmpty:(cellphone.matches(pattern)?OK:maxLength);
        return erroId;    	
    }
    public static int isEmailOk(String email){
        int erroId=OK;
        String pattern;
        boolean isMatch;

        if(email.length()!=0){
            pattern="[\\w_-]+@([\\w_-]+\\.)+[\\w_-]+";
            isMatch=email.matches(pattern);
            if(!isMatch) erroId=ErroFormat;
        }
        return erroId;
    }    
    public static int isAreaOk(String area){
        int erroId=OK;
        
        // The area is only checked for emptiness, with no format rule.
        if(area.length()==0) erroId=ErroEmpty;

        return erroId;
    }
    public static int isCheckcodeOk(String checkcode){
    	int erroId=ErroFormat;
    	String pattern;
    	boolean isMatch;
    	// The code must be exactly six ASCII digits. Both "12345" and "12a456" give ErroFormat,
    	// since no ErroLessThan6 case exists here.
    	if(checkcode.length()==0) erroId=ErroEmpty;
    	else{
    		pattern="[0-9]{6}";
    		isMatch=checkcode.matches(pattern);
    		if(isMatch) erroId=OK;
    	}
    	return erroId;
    }
    public static String getErroMsgCheckcode(int checkcode){
    	if(checkcode<MaxErro) return ErroMsgCheckcode[checkcode];
    	return "";
    }
}
