/*
 * Keeps the local haiyou note table and a remote note service in step for one user. Each public
 * call first returns early for the visitor ID or when Util reports no network. It then starts a
 * worker thread that posts a form tagged by type (sel, upload, modify or del) to
 * UrlKeyWordConfig.Note_url, and treats response code 200 or 500 as success. updateNoteToCloud
 * reads one row and picks add or modify, with or without audio, from its saveid and wenshou
 * columns. syncNoteToCloud merges the server list into the table, uploads local rows that have no
 * server id, and stores downloaded audio paths back into rows through downloadHandler.
 */
package com.velbevo.tools;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.common.app.base.util.Util;
import com.velbevo.dao.HaiYouDao;
import com.velbevo.db.HaiyouDBhelper;
import com.velbevo.entity.Haiyou;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudNoteNetProcess {
	private Context context;
	/**
	 * Passed as the version argument each time a HaiyouDBhelper is built on haiyou.db in this
	 * class.
	 */
	private int version = 42;
	/**
	 * A no-argument Handler binds to the looper of the thread that constructs this object; it is
	 * used only to post the audio-length toast from the upload thread back to that thread.
	 */
	private Handler testInfo = new Handler();
	/**
	 * Overwritten by every downloadAudioFile call, so the path for a given download travels in its
	 * message map rather than being read back from here.
	 */
	private String audioFile;
	
	public CloudNoteNetProcess(Context context){
		this.context = context;
	}
	
	/**
	 * Expects what 1 with the map built in downloadAudioFile as obj. The row whose shijian equals
	 * the map's date gets the saved file path in its audio column. Both sides pass through SQLite
	 * datetime(), so the times are compared after normalising. Other what values fall straight
	 * through to super.
	 */
	private Handler downloadHandler = new Handler() {
		@Override 
		public void handleMessage(Message msg) { 
			switch(msg.what){
			case 1:
				Map<String, String> dbParams = (Map<String, String>) msg.obj;
				String date = dbParams.get("date");
				String fileName = dbParams.get("fileName");
				HaiyouDBhelper db = new HaiyouDBhelper(context, "haiyou.db", null, version);
				SQLiteDatabase sql = db.getReadableDatabase();
				sql.execSQL("update haiyou set  audio=? where datetime(shijian)=datetime(?)", new Object[] { fileName, date }); 
				
				if(db != null){
					db.close();
				}
				break;
			}
			super.handleMessage(msg); 
		}
	};
	
	/**
	 * Builds the target path under the app's files directory: the visitor ID maps to a fixed
	 * visitor folder and any other uid to a folder named after it. For uid 7 the path is
	 * filesDir/7/<current millis>.amr. mkdir creates only that one level, which works because the
	 * files directory already exists.
	 */
	public void downloadAudioFile(String date, String audioUrl, String uid) {
		String andioPath;
		File path = context.getFilesDir();
		if(uid.equals(UrlKeyWordConfig.Visitor_ID)){
			andioPath = path+"/visitor";
		}else{
			andioPath = path+"/"+uid;
		}
		if(andioPath !=null){
			File uidFile = new File(andioPath);
			if(!uidFile.exists()){
				uidFile.mkdir();
			}
		}
		audioFile = andioPath +"/"+ System.currentTimeMillis()+".amr" ;
		try {
				// The note date and target path go with the request so that downloadHandler can
				// find the row once the download reports back.
				Map<String, String> dbParams = new HashMap<String, String>();
				dbParams.put("date", date);
				dbParams.put("fileName", audioFile);
				new DownloadAndWriteTofiles().downloadWithParam(context, audioFile, audioUrl, dbParams, downloadHandler );
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Uploads the local note with this haiyouid. Nothing is sent for the visitor ID, when offline,
	 * when no row matches, or when the title or content is empty.
	 */
	public void updateNoteToCloud(int id, final String userID){
		
	 /////////////// 如果是游客身份不上传云端 ////////////
		
		if(userID.equals(UrlKeyWordConfig.Visitor_ID)){
			return;
		}
	 /////////////// 检测网络 ////////////////
		
		if (Util.isConnectingToInternet(context) == false) {
			return;
		}
		
		 HaiyouDBhelper db = new HaiyouDBhelper(context, "haiyou.db", null, version);
	     SQLiteDatabase sql = db.getReadableDatabase();
	     Cursor cursor = sql.rawQuery("select  * from haiyou where haiyouid="+id+" limit 1", null);
	     if(cursor != null &&  cursor.getCount()!=0){
	    	 cursor.moveToFirst();
	    	 String date = cursor.getString(cursor.getColumnIndex("shijian"));
	    	 String content = cursor.getString(cursor.getColumnIndex("neirong"));
	    	 String title = cursor.getString(cursor.getColumnIndex("biaoti"));
	    	 String saveID = cursor.getString(cursor.getColumnIndex("saveid"));
	    	 String audio = cursor.getString(cursor.getColumnIndex("audio"));
			 String type = cursor.getString(cursor.getColumnIndex("wenshou"));
	    	 // The row's values are copied out first, so the cursor and helper are closed before
	    	 // any upload thread starts.
	    	 if(cursor!=null)cursor.close();
	    	 if(db!=null)db.close();
	    	 if(content.isEmpty() || title.isEmpty())return;
	    	 // A saveid of "0" marks a note with no server id yet, so it is added; any other value
	    	 // is sent as the id of the server note to modify. Audio goes along only when wenshou
	    	 // is "1" and the audio path is non-null and non-empty.
	    	 if(saveID.equals("0")){
	    		 if(type.equals("1") && audio!=null && audio.isEmpty() == false){    			 
	    			 AddNoteToCloudWithAudio(title,audio,content,date,userID);
			 	 }else{
			 		AddNoteToCloud(title,content,date,userID);
			 	 }
	    	 }else{
	    		 if(type.equals("1") && audio!=null && audio.isEmpty() == false){    			 
		    		modifyNoteToCloudWithAudio(title,content,date,userID,saveID,audio);
		    	 }else{
		    		modifyNoteToCloud(title,content,date,userID,saveID);
		    	 }
	    	 }
	     }else{
	    	 if(cursor!=null)cursor.close();
	    	 if(db!=null)db.close();
	     }
	}
	
	/**
	 * Returns false for the visitor ID or when offline. Otherwise it returns true as soon as the
	 * worker thread starts, before the server has answered, so true means the sync was started,
	 * not that it finished.
	 */
	public boolean syncNoteToCloud(final String userID){
		boolean timestap = false;
		 /////////////// 如果是游客身份不上传云端 ////////////
			
			if(userID.equals(UrlKeyWordConfig.Visitor_ID)){
				return false;
			}
		 /////////////// 检测网络 ////////////////
			
			if (Util.isConnectingToInternet(context) == false) {
				return false;
			}
			
		 new Thread(new Runnable() {
				@Override
				public void run() {
					
					// Gives the worker thread a looper, because a Toast or Handler created on a
					// thread without one throws; each worker thread in this class does the same
					// before its request.
					if (Looper.myLooper() == null) {
						Looper.prepare();
					}
					Map<String, String> params = new HashMap<String, String>();
					params.put("type", "sel");
					params.put("uid", userID);
					
					HttpGetUtil httpGetUtil = new HttpGetUtil(null, null);
					String mResult = httpGetUtil.sendPost(UrlKeyWordConfig.Note_url, params);
					
					if (mResult != null) {
						//////////// 获取数据库中数据 /////////////
						
						 HaiyouDBhelper db = null;
						 Cursor cursor = null;
						 try {
							JSONObject object = new JSONObject(mResult);
							int status = object.optInt("code");
							
							// Any other code, including a missing code that optInt reads as 0,
							// ends the thread without opening the database.
							if(status == 200 || status == 500){
								db = new HaiyouDBhelper(context, "haiyou.db", null, version);
								List<Haiyou> questionslist = new ArrayList<Haiyou>() ;
								SQLiteDatabase sql = db.getReadableDatabase();
								 // Local rows for this user are loaded into questionslist before
								 // any insert. Notes added from the server below are therefore not
								 // in the list and are not uploaded back at the end.
								 cursor = sql.rawQuery("select  * from haiyou where userid=?", new String[] {userID});
								boolean dbEmptyFlag = false;
							     if(cursor != null &&  cursor.getCount() != 0){
							    	// 数据库有数据
							    	 while(cursor.moveToNext()){
											Haiyou question = new Haiyou();
											question.setBiaoti(cursor.getString(cursor.getColumnIndex("biaoti")));			
											question.setNeirong(cursor.getString(cursor.getColumnIndex("neirong")));
											question.setTupian(cursor.getString(cursor.getColumnIndex("tupian")));
											question.setShijian(cursor.getString(cursor.getColumnIndex("shijian")));
											question.setWenshou(cursor.getString(cursor.getColumnIndex("wenshou")));
											question.setHaiyouid(cursor.getInt(cursor.getColumnIndex("haiyouid")));
											question.setTuya(cursor.getString(cursor.getColumnIndex("tuya")));
											question.setWentu(cursor.getString(cursor.getColumnIndex("wentu")));
											question.setNetID(cursor.getString(cursor.getColumnIndex("saveid")));
											question.setAudio(cursor.getString(cursor.getColumnIndex("audio")));
											questionslist.add(question);
									   }
								     }else{
								    	 dbEmptyFlag = true;
								     }
							     
							    //将服务器数据更新到本地手机中 //////////
									
									JSONArray jsonarray = object.optJSONArray("data");	
									// A server note counts as already stored when some local row
									// has both a shijian equal to its logtime and a saveid equal
									// to its id. For example, a local row with time T and saveid
									// 15 matches a server note with logtime T and id 15, but not
									// one with id 16.
									for(int i=0;i< jsonarray.length();i++){
										 JSONObject data = jsonarray.getJSONObject(i);
										 String note_title = data.optString("note_title");
										 String id = data.optString("id");
										 String note_content = data.optString("note_content");
										 data.optString("user_id");
										 String logtime = data.optString("logtime");
										 String sound = data.optString("note_sound");
										boolean checkFlag = true;
										if(dbEmptyFlag == false){
									       for(int j=0;j<questionslist.size();j++){
												Haiyou item = questionslist.get(j); // 获取本地数据库中的对象
												if(logtime.equals(item.getShijian()) && id.equals(item.getNetID())){ // 取出本地的id与取出网络的id作为判别标准
													checkFlag = false;
													break;
												}
									       }	
									       
									         // A note not stored yet is inserted with audio empty; its
									         // sound, if any, is downloaded as in the branch below.
									         if(checkFlag == true){
												sql.execSQL("insert into haiyou(biaoti,neirong,shijian,wenshou,wentu,saveid,userid,audio) values(?,?,?,?,?,?,?,?)", new Object[] {note_title,note_content,logtime,1,"",id,userID,""}); 
												if(sound != null && sound.isEmpty() == false){
													downloadAudioFile(logtime,sound,userID);
												}
											}									
										}else{
											// 下载语音
											if(sound != null && sound.isEmpty() == false){
												// When the table had no rows for this user, every
												// server note is inserted without a match check,
												// with the same values as above; its sound, if any,
												// is then fetched.
												sql.execSQL("insert into haiyou(biaoti,neirong,shijian,wenshou,wentu,saveid,userid,audio) values(?,?,?,?,?,?,?,?)", new Object[] {note_title,note_content,logtime,1,"",id,userID,""}); 
												downloadAudioFile(logtime,sound,userID);
									        }else{
									        	sql.execSQL("insert into haiyou(biaoti,neirong,shijian,wenshou,wentu,saveid,userid,audio) values(?,?,?,?,?,?,?,?)", new Object[] {note_title,note_content,logtime,1,"",id,userID,""}); 
									        }
										}
									}
									
								    // Closing here, after the list is built and the inserts are
								    // done, means no cursor stays open while the uploads below
								    // start their own threads.
								    if(cursor!=null)cursor.close();
							    	db.close();
							    	
							    //数据库中有而服务器端没有的数据  //////////////
							    	
							    	for(int j=0;j<questionslist.size();j++){
										Haiyou item = questionslist.get(j);
										// Only rows whose saveid is still "0" are pushed, each
										// through the four-argument AddNoteToCloud, which runs on
										// its own thread and records the id the server returns.
										if(item.getNetID().equals("0")){		
											// 往服务器上传数据
											AddNoteToCloud(item.getBiaoti(), item.getNeirong(), item.getShijian(), userID);
										}
							    	}
								
								
								// Ends the worker after a handled response. The catch below closes
								// the cursor and helper only when JSON parsing fails.
								return;
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
							if(cursor != null)cursor.close();
				    	    if(db != null)db.close();
						}					
					}
				}
			}).start();
		 timestap = true;	
		 return timestap;
	}
	
	/*
	 * 修改笔记
	 */
	public void modifyNoteToCloud(final String title, final String content, final String date, final String userID, final String noteID){
		 
		 /////////////// 如果是游客身份不上传云端 ////////////
		 
		 if(userID.equals(UrlKeyWordConfig.Visitor_ID)){
			return;
		 }
		 /////////////// 检测网络 ////////////////
				
		if (Util.isConnectingToInternet(context) == false) {
			return;
		}
				
			 // Sends the edit with noteID as the server id. On success only a toast is shown; no
			 // local row changes here.
			 new Thread(new Runnable() { 
					@Override
					public void run() {							
						if (Looper.myLooper() == null) {
							Looper.prepare();
						}
						Map<String, String> params = new HashMap<String, String>();
						params.put("type", "modify");
						params.put("title", title);
						params.put("content", content);
						params.put("uid", userID);
						params.put("id", noteID);
						params.put("date", date);
						
						HttpGetUtil httpGetUtil = new HttpGetUtil(null, null);
						String mResult = httpGetUtil.sendPost(UrlKeyWordConfig.Note_url, params);
						
						if (mResult != null) {
							 try {
								JSONObject object = new JSONObject(mResult);
								int status = object.optInt("code");
								if(status == 200 || status == 500){
									Toast.makeText(context, "更新到云端成功！", Toast.LENGTH_LONG).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
			 }).start();
	}
	
	/*
	 * 删除笔记
	 */
	
	public void deleteNoteToCloud(final String noteID, final String userID){
		/////////////// 如果是游客身份不上传云端 ////////////
		
		 if(userID.equals(UrlKeyWordConfig.Visitor_ID)){
			return;
		 }
		 
		 /////////////// 检测网络 ////////////////
		 if (Util.isConnectingToInternet(context) == false) {
				return;
			}
				
			// Asks the server to delete noteID for this user. The local row is not touched here,
			// and the toast is the only sign of success.
			new Thread(new Runnable() {
				@Override
				public void run() {
					
					if (Looper.myLooper() == null) {
						Looper.prepare();
					}
					Map<String, String> params = new HashMap<String, String>();
					params.put("type", "del");
					params.put("uid", userID);
					params.put("id", noteID);
					HttpGetUtil httpGetUtil = new HttpGetUtil(null, null);
					String mResult = httpGetUtil.sendPost(UrlKeyWordConfig.Note_url, params);
					
					if (mResult != null) {
						try {
							JSONObject object = new JSONObject(mResult);
							int status = object.optInt("code");
							if(status == 200 || status == 500){
								Toast.makeText(context, "云端删除成功！", Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}			
			}).start();
	}
	
	/*
	 * 同步笔记-上传笔记
	 */
	public void AddNoteToCloud(final String title, final String audio, final String content, final String date, final String userID){
			
		 /////////////// 如果是游客身份不上传云端 ////////////
			
		 if(userID.equals(UrlKeyWordConfig.Visitor_ID)){
			 return;
		 }
		 
		 /////////////// 检测网络 ////////////////
				
		 if (Util.isConnectingToInternet(context) == false) {
			return;
		 }
				
			 // Posts the upload form with title, content, uid and date, then handles the response
			 // in the same way as the four-argument overload.
			 new Thread(new Runnable() {
					@Override
					public void run() {
						
						if (Looper.myLooper() == null) {
							Looper.prepare();
						}
						Map<String, String> params = new HashMap<String, String>();
						params.put("type", "upload");
						params.put("title", title);
						params.put("content", content);
						params.put("uid", userID);
						params.put("date", date);
						
						HttpGetUtil httpGetUtil = new HttpGetUtil(null, null);
						String mResult = httpGetUtil.sendPost(UrlKeyWordConfig.Note_url, params);
						
						if (mResult != null) {
							 try {
								JSONObject object = new JSONObject(mResult);
								int status = object.optInt("code");
								if(status == 200 || status == 500){
									JSONObject data = object.optJSONObject("data");
									
									// The id the server returns in data is passed, together with
									// the note's date, to HaiYouDao.updateNetID.
									String noteID = data.optString("id");
									HaiYouDao updateDB = new HaiYouDao(context);
									updateDB.updateNetID(date, noteID);
									
									Toast.makeText(context, "同步到云端成功！", Toast.LENGTH_LONG).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
			 }).start();
	}
	
	/*
	 * 上传笔记
	 */
	public void AddNoteToCloud(final String title, final String content, final String date, final String userID){
		
		 
		 /////////////// 如果是游客身份不上传云端 ////////////
		if(userID.equals(UrlKeyWordConfig.Visitor_ID)){
			return;
		}
				
		 /////////////// 检测网络 ////////////////
				
		if (Util.isConnectingToInternet(context) == false) {
			return;
		}
		
		 // Used both by updateNoteToCloud and by the sync loop. On success the returned id is
		 // handed to HaiYouDao.updateNetID keyed by the note's date.
		 new Thread(new Runnable() {
				@Override
				public void run() {
					
					if (Looper.myLooper() == null) {
						Looper.prepare();
					}
					Map<String, String> params = new HashMap<String, String>();
					params.put("type", "upload");
					params.put("title", title);
					params.put("content", content);
					params.put("uid", userID);
					params.put("date", date);
					
					HttpGetUtil httpGetUtil = new HttpGetUtil(null, null);
					String mResult = httpGetUtil.sendPost(UrlKeyWordConfig.Note_url, params);
					
					if (mResult != null) {
						try {
							JSONObject object = new JSONObject(mResult);
							int status = object.optInt("code");
							if(status == 200 || status == 500){
								JSONObject data = object.optJSONObject("data");
								
								String noteID = data.optString("id");
								
								HaiYouDao updateDB = new HaiYouDao(context);
								updateDB.updateNetID(date, noteID);
								
								Toast.makeText(context, "同步到云端成功！", Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}	
				}
			}
		 ).start();
	}
	
	/*
	 * 带录音的笔记
	 */
	public void AddNoteToCloudWithAudio(final String title, final String audio, final String content, final String date, final String userID){
		
		 
		 /////////////// 如果是游客身份不上传云端 ////////////
			
		 if(userID.equals(UrlKeyWordConfig.Visitor_ID)){
			 return;
		 }
				
		 /////////////// 检测网络 ////////////////
				
		 if (Util.isConnectingToInternet(context) == false) {
			return;
		 }
				
			 new Thread(new Runnable() {
					@Override
					public void run() {
						if (Looper.myLooper() == null) {
							Looper.prepare();
						}
						Map<String, String> params = new HashMap<String, String>();
						params.put("type", "upload");
						params.put("title", title);
						params.put("content", content);
						params.put("uid", userID);
						params.put("date", date);

						HttpGetUtil httpGetUtil = new HttpGetUtil(null, null);
				        
						byte[] buffer;
						int length;
						try {
							// The whole recording is read in one call into a buffer sized by
							// available(). If the file cannot be opened or read, the thread ends
							// without sending any request.
							FileInputStream fin = new FileInputStream(audio);
							length = fin.available();
							buffer = new byte[length];		
							fin.read(buffer);     
				            fin.close();			
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}	
						
						// The byte count is shown through testInfo, so this toast runs on the
						// constructing thread while the upload continues here.
						testInfo.post( new Runnable() {
							@Override
							public void run() {
								Toast.makeText(context, "amr长度="+length, Toast.LENGTH_LONG).show();								
							}
						}
						);					
						
						// The audio bytes go as a file part named sound alongside the form fields.
						String mResult = httpGetUtil.sendPostWithFile(UrlKeyWordConfig.Note_url, params, "sound", buffer);
						
						if (mResult != null) {
							 try {
								JSONObject object = new JSONObject(mResult);
								int status = object.optInt("code");
								if(status == 200 || status == 500){
									JSONObject data = object.optJSONObject("data");
									
									String noteID = data.optString("id");
									
									HaiYouDao updateDB = new HaiYouDao(context);
									// As in the plain upload, the returned id and the note date go
									// to HaiYouDao.updateNetID before the success toast.
									updateDB.updateNetID(date, noteID);
									
									
									Toast.makeText(context, "同步到云端成功！", Toast.LENGTH_LONG).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}	
					}
			 }).start();
	}
	
	/*
	 * 修改带录音的笔记
	 */
	public void modifyNoteToCloudWithAudio(final String title, final String content, final String date, final String userID, final String noteID, final String audioFile ){
		
		 /////////////// 如果是游客身份不上传云端 ////////////
		 
		 if(userID.equals(UrlKeyWordConfig.Visitor_ID)){
			return;
		 }
		 /////////////// 检测网络 ////////////////
				
		 if (Util.isConnectingToInternet(context) == false) {
			return;
		 }
		 
		 // A null audio path returns before any thread starts, so the text edit is not sent
		 // either.
		 if(audioFile == null){
			 return;
		 }
				
			 new Thread(new Runnable() { 
					@Override
					public void run() {							
						if (Looper.myLooper() == null) {
							Looper.prepare();
						}
						Map<String, String> params = new HashMap<String, String>();
						params.put("type", "modify");
						params.put("title", title);
						params.put("content", content);
						params.put("uid", userID);
						params.put("id", noteID);
						params.put("date", date);
						byte[] buffer;
						try {
							// A read failure returns before the request, so neither the audio nor
							// the edited title and content reach the server.
							FileInputStream fin = new FileInputStream(audioFile);
							int length = fin.available();
							buffer = new byte[length];		
							fin.read(buffer);     
				            fin.close();			
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}
		
						HttpGetUtil httpGetUtil = new HttpGetUtil(null, null);
						// Uses the same modify form as modifyNoteToCloud, with the recording
						// attached as the sound file part.
						String mResult = httpGetUtil.sendPostWithFile(UrlKeyWordConfig.Note_url, params, "sound", buffer);
						
						if (mResult != null) {
							 try {
								JSONObject object = new JSONObject(mResult);
								int status = object.optInt("code");
								if(status == 200 || status == 500){
									Toast.makeText(context, "更新到云端成功！", Toast.LENGTH_LONG).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
			 }).start();
	}
}
