/*
 * Logs in by hashing the password with MD5 in lowercase, placing it with the other user fields in
 * a JSON string, DES-encoding that string and posting it as a "params=" form body. The reply is
 * parsed into a ReturnData whose localResCode records the outcome. On success it holds the
 * server's numeric resCode. It is 2 when the JSON cannot be parsed and 3 when the body is "500". A
 * null reply leaves it at its default value.
 */
package com.brivofen.ncifaren.business;

import com.brivofen.ncifaren.entity.ReturnData;
import com.brivofen.ncifaren.entity.UserBean;
import com.brivofen.ncifaren.utils.DESUtil;
import com.brivofen.ncifaren.utils.HttpUtils;
import com.brivofen.ncifaren.utils.L;
import com.brivofen.ncifaren.utils.MD5Digest;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginBusiness extends ReturnData{
	
	public ReturnData getReturnData(UserBean bean,String url) {
		String passWord = "";
		try {
			// If hashing throws, an empty password string goes into the request.
			passWord = MD5Digest.md5Digest(bean.getPassWord()).toLowerCase(Locale.CHINA);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String str = "{\"userId\":\""+bean.getUserName()+"\",\"passWord\":\""+passWord+"\",\"codeType\":\""+bean.getCodeType()+"\",\"startDate\":\""+bean.getStartDate()+"\",\"flag\":\""+bean.getFlag()+"\"}";
		
		String value="";

		try {
			value = DESUtil.encode(str);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// In form encoding a plain "+" reads as a space, so it is escaped as %2B to reach the
		// server intact.
		value = value.replaceAll("\\+", "%2B");
		String param = "params="+value;
		String res = HttpUtils.doPost(url, param);//返回数据的字符串
		
		
		L.d("returnData", "returnData==="+res);
		return parseReturnData(res);
	}
	
	private ReturnData parseReturnData(String data){
		ReturnData returnData = new ReturnData();
		if(data!=null&&!"500".equals(data)){
			try {
				JSONObject jb = new JSONObject(data);
				returnData.setResCode(jb.getString("resCode"));
				returnData.setResMsg(jb.getString("resMsg"));
				returnData.setData(jb.getString("data"));
				returnData.setCodeType(jb.getString("codeType"));
				returnData.setSessionId(jb.getString("ssid"));
				returnData.setVersionNumber(jb.getString("versionNumber"));
				//服务器返回接口地址进行des解密
				String nwdzDecrypt="";
				String wwdzDecrypt="";
				try {
					// If decoding nwdz throws, wwdz is never decoded, so both addresses stay
					// empty.
					nwdzDecrypt = DESUtil.decode(jb.getString("nwdz"));
					wwdzDecrypt = DESUtil.decode(jb.getString("wwdz"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				returnData.setNwdz(nwdzDecrypt);
				returnData.setWwdz(wwdzDecrypt);
				// Integer.parseInt throws NumberFormatException for a non-numeric resCode, and
				// only JSONException is caught here.
				returnData.setLocalResCode(Integer.parseInt(returnData.getResCode()));
				
			} catch (JSONException e) {
				//代表json解析出错
				e.printStackTrace();
				returnData.setLocalResCode(2);
			}
		 }else if(data!=null&&"500".equals(data)){
//			数据返回500，即服务器出错
			returnData.setLocalResCode(3);
		 }
		return returnData;
		
	}

}
