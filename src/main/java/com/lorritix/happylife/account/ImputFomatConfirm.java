/*
 * Checks registration input by email length alone: two or more characters pass, and shorter input
 * logs a format error and fails.
 */
package com.lorritix.happylife.account;

import com.lorritix.happylife.utils.MyLog;

public class ImputFomatConfirm {
	
	//注册页面输入格式确认
	public static boolean confirmRegister(String email,String password,String nickName){
		boolean inputState=false;
		if(email.length()>=2){
			inputState=true;
		}else{
			MyLog.d("Register", "输入格式错误");
		}
		
		return inputState;
	}
	
}
