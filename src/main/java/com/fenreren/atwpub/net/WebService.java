/*
 * Calls named methods of one SOAP endpoint through ksoap2. Each parameter value is turned into
 * text, compressed with ZipString and sent as a SOAP 1.1 property, and the reply text is
 * decompressed back to JSON. A direct transport is tried first, then a proxy transport from
 * PubUtils if the first yields nothing. doRequest returns "err" without a local address and null
 * when both attempts fail.
 */
package com.fenreren.atwpub.net;

import com.fenreren.atwpub.PubUtils;
import com.fenreren.atwpub.transfer.ZipString;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 描述：调用服务器方法，传递和返回Json数据
 * 		原Json数据压缩后发送，响应的数据解压后反序列化
 */
public class WebService {
	
    //WebService服务地址
    static final String url="http://www.pubstore.example/pubcom/services/JSONService.jws";
    /**
     * Public because AsyncImageLoader takes the host part after "//" from it.
     */
    public static final String baseUrl = "http://www.pubstore.example";
  //nameSpace为wsdl地址的targetNamespace的值
    private static final String nameSpace=baseUrl;
   
   
    /**
     * 描述：执行WebService.jws中某个方法的调用，首先压缩传递的Json数据，
     * 响应的对象转换为String后，再解压为Json格式数据
     * @param methodName
     * @param params
     * @return
     */
    public static String doRequest(String methodName,HashMap<String,Object> params){
    	
    	// "err" is returned only when PubUtils finds no local IP address.
    	String response = "err";
    	if(PubUtils.getLocalIpAddress()==null){
    		return response;
    	}
    	
    	final String soapAction =baseUrl+methodName;    	
		//创建SoapObject 
		SoapObject request = new SoapObject(nameSpace,methodName); 
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); 
		if(params != null && !params.isEmpty()){
			Iterator<Map.Entry<String, Object>> it = params.entrySet().iterator();
			while(it.hasNext()){
				Map.Entry<String, Object> e = it.next();
				// String.valueOf turns a null value into the text "null" and any other object into
				// its toString.
				String jsonStr = String.valueOf(e.getValue());
				String zipjson = ZipString.json2ZipString(jsonStr);
				request.addProperty(e.getKey(), zipjson);
			}
		}
    	
		//将请求参数添加到构建的 SoapSerializationEnvelope 中 
		envelope.bodyOut=request; 
		
		//先使用网络访问网络
		response = doNetWork(soapAction,envelope);
		if(response!=null){
			response = ZipString.zipString2Json(response);
		}else{
			//使用网络访问失败再使用代理访问
			response = doProxyNetWork(soapAction,envelope);
			if (response!=null){
				response = ZipString.zipString2Json(response);
			}
		}
		
    	return response;
    }
    
    /**
     * Any exception, including one from a null response object, is swallowed and returns null,
     * which makes doRequest try the proxy.
     */
    private static String doNetWork(String soapAction,SoapSerializationEnvelope envelope){
    	String response = null;
		try {
			HttpTransportSE httpTransport = PubUtils.getHttpTransport(url);
			httpTransport.call(soapAction, envelope);
			//获取服务器响应返回的对象
			Object result = envelope.getResponse();
			response = result.toString().trim();
		} catch (Exception e) {
		}
		return response;
    }
    /**
     * Same as doNetWork, but through the transport PubUtils builds for the proxy.
     */
    private static String doProxyNetWork(String soapAction,SoapSerializationEnvelope envelope){
    	String response = null;
		try {
			HttpTransportSE httpProxyTransport = PubUtils.getHttpProxyTransport(url);
			httpProxyTransport.call(soapAction, envelope);
			//获取服务器响应返回的对象
			Object result = envelope.getResponse();
			response = result.toString().trim();
		} catch (Exception e) {
		}
		return response;
    }
}
