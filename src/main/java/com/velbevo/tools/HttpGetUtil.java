/*
 * Sends HTTP requests with URLConnection and returns the response as a stream or as text. The
 * constructor fixes a base URL and a query string that sendRequest, streamToString and sendGet
 * join together, while sendPost and sendPostWithFile take their own URL and form-encode a map into
 * the POST body. The GET paths report failure as null; the POST methods swallow errors and return
 * whatever text they had read. readStream keeps its bytes in an instance field, so two reads
 * running at once on one object share that buffer.
 */
package com.velbevo.tools;

import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class HttpGetUtil {
	private String params;
	private String url;

	/**
	 * GET requests wait up to 30 s to connect and 30 s per read; the POST methods set their own 15
	 * s connect timeout.
	 */
	private int connect_timeout = 1000*30, read_timeout = 1000*30;

	public HttpGetUtil(String url, String params) {
		Log.i("http", "HttpGetUtil url=" + url +"  param="+ params);

		this.url = url;
		this.params = params;
	}

	/**
	 * Runs sendRequest, reads the body through readStream, then strips every CR LF pair and trims,
	 * so "ok\r\n1 \r\n" becomes "ok1"; returns null if the request failed.
	 */
	public String streamToString(){
		InputStream stream = sendRequest();
		String result = null;
		if (stream != null) {
			result = readStream(stream);
		}
		if(stream != null){
			try {
				// After a full read readStream has already closed the stream; this close covers
				// the case where it returned early on an IOException.
				stream.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (result != null) {result = result.replaceAll("\r\n", "").trim();}
		return result;
	}

	public InputStream sendRequest() {
		InputStream im = null;
		try {
			// url and params are joined with no separator, so params must carry its own "?" or
			// "&".
			URL realUrl = new URL(url + params);
			URLConnection conn = realUrl.openConnection();
			conn.setRequestProperty("accept", "*/*");
			conn.setRequestProperty("connection", "Keep-Alive");
			conn.setConnectTimeout(connect_timeout);
			conn.setReadTimeout(read_timeout);
			conn.connect();
			try{
				// The stream is returned open and the caller closes it; an OutOfMemoryError here
				// is swallowed and leaves im null.
				im = conn.getInputStream();
			}
			catch(OutOfMemoryError oom){}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("error", "Exception:"+e.toString());

			im = null;
		}
		return im;
	}

	/**
	 * Holds the bytes of the latest readStream call and is replaced on each call on this instance.
	 */
	private ByteArrayOutputStream output = null; //输出流对象

	public String readStream(InputStream in) {
		if (in != null) {
			byte[] buffer = new byte[1024];
			int len = 0;
			output = new ByteArrayOutputStream();
			try {
				// Copies the whole body in 1 KB chunks; an IOException returns null without
				// closing in.
				while ((len = in.read(buffer)) != -1) {
					output.write(buffer, 0, len);
				}
				output.close(); //关流，关闭管道阻断
				in.close(); //关流，关闭管道阻断
			}
			catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		// Bytes are decoded with the platform default charset. On success the input stream has
		// already been closed above; a read that fails returns null.
		return output.toString();
	}


	/**
	 * 向指定URL发送POST方法的请求
	 *
	 * @param url
	 *            发送请求的URL
	 * @param map
	 *            请求参数
	 * @return URL所代表远程资源的响应结果
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public String sendPost(String url, Map<String,String> map) {
		// Any exception is swallowed, so the caller gets the lines read so far or an empty string,
		// never null.
		String result = "";
		HttpURLConnection urlCon = null;
		StringBuilder sbResult = new StringBuilder();
		try{
			URL urlInstance = new URL(url);
			urlCon = (HttpURLConnection) urlInstance.openConnection();

			urlCon.setRequestMethod("POST");
			urlCon.setDoOutput(true);
			urlCon.setDoInput(true);
			urlCon.setUseCaches(false);
			urlCon.setConnectTimeout(15000);
			urlCon.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			urlCon.setRequestProperty("Charset", "utf-8");

			String data = "";
			Set entrySet = map.keySet();
			Iterator entries = entrySet.iterator();
			while (entries.hasNext()) {
				String key = (String) entries.next();
				String value = String.valueOf(map.get(key));
				// Only values are URL-encoded, e.g. {q: "a b"} yields "q=a+b&", and the trailing &
				// is cut below; field order follows the map's key iteration.
				data += key + "=" + URLEncoder.encode(value, "utf-8") + "&";
			}
			if(data.endsWith("&")){data = data.substring(0, data.length()-1);}

			urlCon.setRequestProperty("Content-Length", String.valueOf(data.length()));

			OutputStream outputStream = urlCon.getOutputStream();
			outputStream.write(data.getBytes());
			outputStream.flush();

			InputStream receive = urlCon.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(receive));
			String line;
			// readLine drops line terminators, so a multi-line reply comes back joined into one
			// string.
			while ((line = reader.readLine()) != null) {
				sbResult.append(line);
			}
			result = sbResult.toString();
			reader.close();
		}
		catch(Exception e){
			// 出错时返回当前结果
		}
		finally{
			if(urlCon!=null){urlCon.disconnect();}
		}
		return result;
	}

	//带文件上传
	@SuppressWarnings({"unchecked", "rawtypes"})
	public String sendPostWithFile(String url, Map<String, String> map, String audio_name, byte[] data_byte) {
		String result = "";
		HttpURLConnection urlCon = null;
		StringBuilder sbResult = new StringBuilder();
		try{
			URL urlInstance = new URL(url);
			urlCon = (HttpURLConnection) urlInstance.openConnection();

			urlCon.setRequestMethod("POST");
			urlCon.setDoOutput(true);
			urlCon.setDoInput(true);
			urlCon.setUseCaches(false);
			urlCon.setConnectTimeout(15000);
			urlCon.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			urlCon.setRequestProperty("Charset", "utf-8");

			String data = "";
			Set entrySet = map.keySet();
			Iterator entries = entrySet.iterator();
			while (entries.hasNext()) {
				String key = (String) entries.next();
				String value = String.valueOf(map.get(key));
				data += key + "=" + URLEncoder.encode(value, "utf-8") + "&";
			}
			if(data.endsWith("&")){data = data.substring(0, data.length()-1);}
			int data_len = data.length();

			//文件参数，Base64编码
			String audioParam = null;
			String data_str = null;
			if(audio_name!=null&&data_byte!=null){
				// The file bytes are Base64-encoded and written after the form fields as
				// "&name=<text>"; with an empty map the body starts with that "&".
				audioParam = "&" + audio_name + "=";
				data_str = Base64Coder.encodeLines(data_byte);
				data_len += audioParam.length() + data_str.length();
			}
			// Content-Length is the character count of the fields plus the file part, computed
			// before anything is written.
			urlCon.setRequestProperty("Content-Length", String.valueOf(data_len));

			OutputStream outputStream = urlCon.getOutputStream();
			outputStream.write(data.getBytes());

			//加音频参数
			if(audio_name!=null&&data_byte!=null){
				outputStream.write(audioParam.getBytes());
				outputStream.write(data_str.getBytes());
			}
			outputStream.flush();

			InputStream receive = urlCon.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(receive));
			String line;
			while ((line = reader.readLine()) != null) {
				sbResult.append(line);
			}
			result = sbResult.toString();
			reader.close();
		}
		catch(Exception e){
			// 出错时返回当前结果
		}
		finally{
			if(urlCon!=null){
				urlCon.disconnect();
			}
		}
		return result;
	}


	/*
	 * 发Http Get请求
	 * */
	public String sendGet() {
		// Uses the constructor's url and params the same way sendRequest does, but reads the reply
		// as text itself.
		String result = "";
		BufferedReader in = null;
		try {
			URL realUrl = new URL(url + params);
			// 打开和URL之间的连接
			URLConnection conn = realUrl.openConnection();
			// 设置通用的请求属性
			conn.setRequestProperty("accept", "*/*");
			conn.setRequestProperty("connection", "Keep-Alive");
			conn.setConnectTimeout(connect_timeout);
			conn.setReadTimeout(read_timeout);
			// 建立实际的连接
			conn.connect();

			in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String line;
			while ((line = in.readLine()) != null) {
				// Lines are joined without separators; any failure sets result to null, and a
				// successful result is trimmed before it is returned.
				result += line;
			}
		} catch (Exception e) {
			Log.e("error", "[error]catch:surl="+url+params+","+e.toString());
			result = null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		Log.i("util", "HttpGetUtil sendGet result:" + result + "**");
		if(result != null){
			result = result.trim();
		}
		return result;
	}










    /*
	 * 将InputStream转换成String
	 */
	public String convertStreamToString(InputStream is) {
		BufferedReader reader = null;
		try{
			// The read buffer is 512*1024 = 524,288 chars, and lines are appended without their
			// terminators.
			reader = new BufferedReader(new InputStreamReader(is), 512*1024);
		}
		catch(OutOfMemoryError oom){

		}
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			Log.e("err",e.getLocalizedMessage(), e);
			return null;
		}
		finally {
			try {
				// The passed stream is closed here whether reading succeeded or not; an
				// IOException while reading returns null.
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
}
