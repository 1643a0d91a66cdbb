/*
 * Builds a small JSON string from a QianDaoEntity's fields, sends it as a "params=" form body
 * through HttpUtils.doPost, and wraps the reply in a ReturnResult. Every method is static and
 * stands alone, with no shared state between calls. A reply equal to "500" takes its own branch.
 * Any other non-null reply is parsed as JSON. A null reply skips parsing and falls through to the
 * default result.
 */
package com.brivofen.ncifaren.business;

import com.brivofen.ncifaren.entity.QianDaoEntity;
import com.brivofen.ncifaren.entity.ReturnData;
import com.brivofen.ncifaren.entity.ReturnResult;
import com.brivofen.ncifaren.utils.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QianDaoBusiness  {
	
	ReturnData returnData = new ReturnData();
	
	public static ReturnResult addQianDaoData(QianDaoEntity qdEntity,String url){
		String code ="";
		String msg = "";
		ReturnResult result;
		// Key names are sent exactly as spelled here, including signTiem.
		String str = "{\"ssid\":\""+qdEntity.getSessionId()+"\",\"signTiem\":\""+qdEntity.getQd_date()+"\",\"address\":\""+qdEntity.getQd_address()+"\",\"codeType\":\""+qdEntity.getCodeType()+"\",\"phoneSysType\":\""+qdEntity.getPhoneSysType()+"\"}";
		String param = "params="+str;
		String res = HttpUtils.doPost(url, param);
		// A body of exactly "500" gives a result with empty code and message.
		if(res!=null&&"500".equals(res)){
			result = new ReturnResult(code,msg,"");
		}else{
			// When res is null, parsing is skipped and the result keeps an empty code and message.
			if(res!=null && !"500".equals(res)){
				try {
					JSONObject jb = new JSONObject(res);
					code = jb.getString("resCode");
					msg = jb.getString("resMsg");
				} catch (JSONException e) {
					e.printStackTrace();
					// If resCode was read before resMsg failed, code keeps that value, and the
					// message becomes the parse exception's text.
					return new ReturnResult(code,e.getMessage(),"");
				}
			}
			result = new ReturnResult(code,msg,"");
		}
		
		return result;
		
	}
	
    public static ReturnResult selectQianDaoData(QianDaoEntity qdEntity,String url){
    	List<QianDaoEntity> list = new ArrayList<QianDaoEntity>();
    	// Only ssid and codeType are sent, and the reply is expected to be a JSON array of
    	// records.
    	String str = "{\"ssid\":\""+qdEntity.getSessionId()+"\",\"codeType\":\""+qdEntity.getCodeType()+"\"}";
		String param = "params="+str;
		String res = HttpUtils.doPost(url, param);
		String msg = "";
		ReturnResult result;
		// Result codes here are "-1" for a "500" body, "-2" for a parse failure, and "0"
		// otherwise, including a null reply, which yields an empty list.
		if(res!=null&&"500".equals(res)){
			result = new ReturnResult("-1",msg,null);
		}else{
			if(res!=null && !"500".equals(res)){
				try {
					JSONArray ja = new JSONArray(res);
					for(int i=0;i<ja.length();i++){
						QianDaoEntity qd = new QianDaoEntity();
						// Each array element must be a JSON object, because any other type throws
						// ClassCastException, which this catch does not handle.
						JSONObject json = (JSONObject) ja.get(i);
						qd.setQd_id(json.getString("id"));
						qd.setQd_address(json.getString("address"));
						// The date is read from the key singnTime, which is spelled differently
						// from the signTiem key that addQianDaoData sends.
						qd.setQd_date(json.getString("singnTime"));
						list.add(qd);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A parse error part-way through discards the entries already collected and
					// returns null data.
					return new ReturnResult("-2",e.getMessage(),null);
				}
			}
			result = new ReturnResult("0","",list);
		}
		return result;
    	
    }
    
    public static ReturnResult deleteQianDaoData(QianDaoEntity qdEntity,String url){
    	String code ="";
		String msg = "";
		ReturnResult result;
		// Identifies the record to remove by the entity's qd_id.
		String str = "{\"ssid\":\""+qdEntity.getSessionId()+"\",\"id\":\""+qdEntity.getQd_id()+"\",\"codeType\":\""+qdEntity.getCodeType()+"\"}";
		String param = "params="+str;
		String res = HttpUtils.doPost(url, param);
		if(res!=null&&"500".equals(res)){
			result = new ReturnResult(code,msg,"");
		}else{
			if(res!=null && !"500".equals(res)){
				try {
					JSONObject jb = new JSONObject(res);
					code = jb.getString("resCode");
					msg = jb.getString("resMsg");
				} catch (JSONException e) {
					e.printStackTrace();
					// Unlike addQianDaoData, a parse failure returns whatever code and message
					// were read so far, not the exception text.
					return new ReturnResult(code,msg,"");
				}
			}
			result = new ReturnResult(code,msg,"");
		}
		
		return result;
    }
    
    public static ReturnResult getServiceDate(QianDaoEntity qdEntity,String url){
    	String code ="";
		String msg = "";
		ReturnResult result;
		String str = "{\"ssid\":\""+qdEntity.getSessionId()+"\",\"codeType\":\""+qdEntity.getCodeType()+"\"}";
		String param = "params="+str;
		String res = HttpUtils.doPost(url, param);
		if(res!=null&&"500".equals(res)){
			// The "500" body is passed back as both message and data, under code "-1".
			result = new ReturnResult("-1",res,res);
		}else{
			if(res!=null && !"500".equals(res)){
				try {
					JSONObject jb = new JSONObject(res);
					code = jb.getString("resCode");
					msg = jb.getString("resMsg");
				} catch (JSONException e) {
					e.printStackTrace();
					return new ReturnResult("-1",msg,"");
				}
			}
			result = new ReturnResult(code,msg,"");
			
		}
		
		
		return result;
    }
}
