/*
 * Stores Java-serializable objects as Base64 text under a key in a named SharedPreferences file,
 * and keeps a day-by-day log of debug messages. saveObject serializes the object to bytes, encodes
 * them and commits the result. readObject reverses those steps and returns null when the key is
 * absent or any step fails. Both methods record their progress and errors through saveMessage,
 * which appends a timestamped entry to today's log file and returns the whole day's log via
 * readMessage. The debug field gates both log methods.
 */
package com.cynonor.mtbt;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.format.Time;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;

import org.apache.commons.codec.binary.Base64;

public class HandleSave {
	
	private Context thisContext = null;
	/**
	 * Directory prefix for log files on external storage; file names are appended to it with no
	 * separator, so it needs a trailing one.
	 */
	private String messageFileDir = null;
	
	/**
	 * When false, saveMessage and readMessage return null at once, so no log file is touched.
	 */
	public boolean debug = true;//调试开关
	
	public HandleSave(Context context,String filedir){
		super();
		this.thisContext = context;
		this.messageFileDir = filedir;
	}
	
	/*
	 * save object
	 * 功能:将序列化的的对象object和名为key的属性保存在xml文件filename中
	 * 
	 * 列如 说明
	 * saveObject("main","clientData",myClientData);
	 * 将myClientData这个对象保存在文件main.xml中的clientData中
	 */
	public boolean saveObject(String filename,String key ,Object object){
		// Stays true unless serializing throws; a failure while closing in the finally block does
		// not change it.
		boolean state = true;
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		ObjectOutputStream oOutputStream = null;
		try {
			oOutputStream = new ObjectOutputStream(baos);
			oOutputStream.writeObject(object);
			
			SharedPreferences prefs = this.thisContext.getSharedPreferences( filename,
					                                            Context.MODE_PRIVATE );
			
			// Base64 turns the serialized bytes into ASCII so they fit in a SharedPreferences
			// string value.
			String objectValue = new String(Base64.encodeBase64(baos.toByteArray())); 
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString( key, objectValue);
			// The result of commit is ignored, so state reports only serialization and stream
			// errors.
			editor.commit();
	
	     } catch (IOException e) {
	    	 saveMessage("Save object Exception" + e.toString() + e.getMessage() + "\r\n");
	    	 state = false;
	     } finally {
	    	 try{
	 			if(oOutputStream != null)
	 				oOutputStream.close();	
	 			if(baos != null)
	 				baos.close();
	 		}catch (IOException e){
	 			saveMessage("close Save object Exception" + e.toString() + e.getMessage() + "\r\n");
	 		}
	     }
		saveMessage("save object ok\n");
		return state;
		
	}
	
	/*
	 * read object
	 * 功能:将序列化的的保存在xml文件filename中属性名为key的对象obj返回给调用函数
	 * 
	 * 列如 说明
	 *  Object obj = this.readObject("main","clientData");
	 *  返回一个名为main的xml文件中键为"clientData"
	 */
	public Object readObject(String filename, String key){ 
		String objectValue = null;
		Object obj = null;
		SharedPreferences prefs = this.thisContext.getSharedPreferences( filename, Context.MODE_PRIVATE );
		objectValue = prefs.getString(key, null);
		
		// A missing key skips decoding entirely, and the method returns null.
		if( objectValue!= null){  
		  byte[] bytestock = Base64.decodeBase64(objectValue.getBytes()); 
		  ByteArrayInputStream bais = new ByteArrayInputStream(bytestock); 
		  ObjectInputStream bis = null;  
		  try {
			bis = new ObjectInputStream(bais);
		} catch (StreamCorruptedException e) {
			saveMessage("new bis read object StreamCorruptedException" + e.toString() + e.getMessage() + "\r\n");
		} catch (IOException e) {
			saveMessage("new bis read object IOException" + e.toString() + e.getMessage() + "\r\n");
		}
		  try{
		try {
			// bis stays null if the stream header could not be read, in which case obj remains
			// null.
			if(bis != null)
				obj = bis.readObject();
		} catch (OptionalDataException e) {
			saveMessage("bis.readobject OptionalDataException" + e.toString() + e.getMessage() + "\r\n");
		} catch (ClassNotFoundException e) {
			saveMessage("bis.readobject ClassNotFoundException" + e.toString() + e.getMessage() + "\r\n");
		} catch (IOException e) {
			saveMessage("bis.readobject IOException" + e.toString() + e.getMessage() + "\r\n");
		}
		 }finally{
		  try{
  			if(bais != null)
  				bais.close();
  			if(bis != null)
  				bis.close();
  		}catch (IOException e){
  			saveMessage("close read object IOException" + e.toString() + e.getMessage() + "\r\n");
  		}
		 }
		  
		  saveMessage("read object ok\n");
		} 
	        
		return obj;
	}
	
	
	/*
	 * 功能:将记录保存到内置/外置存储文件
	 * 备注:将msg保存到messageFileDir目录下决定
	 * 
	 */
	public String saveMessage(String msg){//保存信息并返回文件中的消息记录
		if(!debug){
			return null;
		}
		FileOutputStream fos = null;
		DataOutputStream dos = null;

		// Time.month counts from zero, so one is added to get the calendar month used in both the
		// timestamp and the file name.
		Time time = new Time();
		time.setToNow();
		time.month = time.month + 1;
		
		String timeString = "\r\nSystem time" + time.year + " , " + time.month + " , " +
				time.monthDay + " ; " + time.hour + " : " + time.minute + " : " + time.second +
				" : " + "\r\n";
		
	    File dir = new File(messageFileDir);
	    
	    // Month and day are not zero-padded; readMessage builds the name the same way and must
	    // stay in step with this.
	    File file = new File(messageFileDir + time.year + time.month + time.monthDay + ".txt");
	    // With external storage mounted, the log goes under messageFileDir, and the directory and
	    // file are created first; otherwise it is appended to an app-private file of the same
	    // name.
	    if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){//可以读外部存储卡
		    if(!dir.exists()){//目录不存在则创建
		    	    dir.mkdirs();//创建目录
		    	}
		    if(!file.exists()){
			    try {
					file.createNewFile();//文件不存在则创建
				} catch (IOException e) {
				}
		}
	    
	    try {
			fos = new FileOutputStream(file,true);//每次打开log文件时，固定添加在末尾以便增加记录
			dos = new DataOutputStream(fos);
			// writeUTF writes a two-byte length followed by modified UTF-8, so the file is a run
			// of length-prefixed records rather than plain text; an entry over 65535 encoded bytes
			// throws and is dropped silently.
			dos.writeUTF(timeString + msg + "\r\n");//添加msg
			dos.flush();
		} catch (FileNotFoundException e) {
		}  catch (IOException e) {
		} finally{
			try{
			if(fos != null)
				fos.close();	
			if(dos != null)
				dos.close();
			}catch (IOException e){
			}
		}
		  
	    }else{//不可以读外部存储卡
	    	try {
	    		fos = thisContext.openFileOutput("" + time.year + time.month + time.monthDay +".txt", 
	    				Context.MODE_APPEND);
				dos = new DataOutputStream(fos);
				dos.writeUTF(timeString + msg + "\r\n");//添加msg
				dos.flush();
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			} finally{
				try{
				if(fos != null)
					fos.close();	
				if(dos != null)
					dos.close();
				}catch (IOException e){	
			}
		}

	    }
	  
		// Returns the whole log for today, so each call costs a full read of the file.
		return readMessage();
		
	}
	
	/*
	 * 功能:从存储文件读取记录
	 * 备注:从messageFileDir目录下的文件读取msg
	 * 
	 */
	public String readMessage(){//只读文件信息
		if(!debug){
			return null;
		}
		FileInputStream fis = null;
		DataInputStream dis = null;
		
		String line = null;
		String tempLine = null;
		
		Time time = new Time();
		time.setToNow();
		time.month = time.month + 1;

	    File dir = new File(messageFileDir);
	    
	    File file = new File(messageFileDir + time.year + time.month + time.monthDay + ".txt");
	    // Reading also requires dir.exists(), so a missing directory falls through to the private
	    // file even when storage is mounted.
	    if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && dir.exists()){//可以读外部存储卡
		    
	    	try {
				fis = new FileInputStream(file);
				dis = new DataInputStream(fis);
					// readUTF never returns null; the loop ends when it throws EOFException at end
					// of file, which the IOException handler swallows, leaving line with the
					// records concatenated so far.
					while((tempLine = dis.readUTF()) != null){
						line = (line == null) ? tempLine : line + tempLine;
					}
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			} finally{
				try{
				if(fis != null)
					fis.close();	
				if(dis != null)
					dis.close();
				}catch (IOException e){	
			}

	    }
	    	
	    }else{//不可以读外部存储卡
	    	try {
	    		fis = thisContext.openFileInput("" + time.year + time.month + time.monthDay +".txt");
				dis = new DataInputStream(fis);
				while((tempLine = dis.readUTF()) != null){
					line = (line == null) ? tempLine : line + tempLine;
				}
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			} finally{
				try{
				if(fis != null)
					fis.close();	
				if(dis != null)
					dis.close();
				}catch (IOException e){	
			}

	    }
	    }
		
		// Null when debug is off, when the file is missing, or when it holds no complete record.
		return line;
		
	}


}
