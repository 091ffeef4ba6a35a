/*
 * Keeps per-key lists of server score data in a map and stores the whole map as one
 * Java-serialized object in an app-private file. The constructor loads the file; each setData
 * updates the map and then rewrites the file. Before writing, entries whose timestamp is more than
 * 90 days old are dropped. getData hands back the stored list object itself, so caller edits
 * change the map but reach disk only at the next setData.
 */
package com.tencent.wns.speedtest;

import android.content.Context;

import com.tencent.base.Global;
import com.tencent.wns.debug.WnsLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class ScoreServerDataBase {
	 private static final String TAG = "ScoreServerDataBase";
	        
	 /**
	  * Needs the L suffix because 7,776,000,000 exceeds the int range.
	  */
	 private static final long EXPIRE_TIME = 7776000000L; //90 * 24 * 3600 * 1000L; 单位ms
	    
     /**
      * Name of the file in the app's private storage that holds the serialized map.
      */
     private String mFileName = "scoremap";   
     private HashMap<String, ScoreServerDataList> mScoreServerProfileMap = new HashMap<String, ScoreServerDataList>();  
       
     public ScoreServerDataBase(){
    	 loadHashMap();
     }
       	                
    /**
     * Returns null for an unknown key.
     */
    public ScoreServerDataList getData(String key) {     	    	  
        return mScoreServerProfileMap.get(key);
    }   
        	      
    /**
     * Merges one entry into the key's list, creating the list if needed, then stamps it with the
     * current time so it will not expire.
     */
    public void setData(String key, ScoreServerData scoreServerData) {
    	ScoreServerDataList serverlist = getData(key);
    	if(serverlist == null){
    		serverlist = new ScoreServerDataList();
    	}
    	serverlist.replace(scoreServerData);
    	serverlist.setTimeStamp(System.currentTimeMillis());
    	mScoreServerProfileMap.put(key, serverlist); 
        saveHashMap();  	
    }
       
    /**
     * Replaces the key's whole list; a null list is ignored and nothing is saved.
     */
    public void setData(String key, ScoreServerDataList scoreServerDataList) {
    	if(scoreServerDataList == null){
			return;
		}
    	scoreServerDataList.setTimeStamp(System.currentTimeMillis());
        mScoreServerProfileMap.put(key, scoreServerDataList);
        saveHashMap();  	
    }

    /**
     * Every save rewrites the entire map, so the cost grows with the number of keys.
     */
    private boolean saveHashMap() {    	
    	WnsLog.i(TAG, "saveHashMap");

    	// Expiry is checked only here, so expired lists loaded at startup stay visible through
    	// getData until the next setData.
    	removeExpireData();
    	
    	ObjectOutputStream objectOut = null;
        Context context =Global.getApplicationContext();
        if (context == null) {
        	WnsLog.e(TAG, "saveHashMap() Global.getApplicationContext() == null");
            return false;
        }
    	try {           
            // MODE_PRIVATE overwrites the previous file. The method returns true
            // whenever a context exists, even if the write threw.
            FileOutputStream of = context.openFileOutput(mFileName, Context.MODE_PRIVATE);            
            objectOut = new ObjectOutputStream(new BufferedOutputStream(of));            
            objectOut.writeObject(mScoreServerProfileMap);
            print();
        } catch (Exception e) {
            WnsLog.e(TAG, "writeObject Exception", e);
        }
        try {
            if (objectOut != null)
                objectOut.close();
        } catch (Exception e) {
            WnsLog.e(TAG, "closeObject Exception", e);
        }        
        return true;
    }

    /**
     * Returns false when there is no context, no file, a null stored object, or a read error; in
     * each of these cases the map is left empty.
     */
    private boolean loadHashMap() {
    	WnsLog.i(TAG, "loadHashMap");
    	
    	ObjectInputStream objectIn = null;
        Context context =Global.getApplicationContext();
        if (context == null) {
        	WnsLog.e(TAG, "loadHashMap() Global.getApplicationContext() == null");
            return false;
        }               
        BufferedInputStream bis = null;
        // On first run the file does not exist, so this returns false with the empty map.
        try {
           FileInputStream fis = context.openFileInput(mFileName);           
           bis = new BufferedInputStream(fis, 8 * 1024);          
        }
        catch (FileNotFoundException e) {
            WnsLog.e(TAG, "loadHashMap() FileNotFoundException", e);
            return false;
        }

        try {
            objectIn = new ObjectInputStream(bis);
            // An unchecked cast: a file holding another type throws ClassCastException, which the
            // catch below handles.
            mScoreServerProfileMap = (HashMap<String, ScoreServerDataList>) objectIn.readObject();
            if(mScoreServerProfileMap == null){
            	mScoreServerProfileMap = new HashMap<String, ScoreServerDataList>();
            	try {
                    if (objectIn != null)
                    	objectIn.close();
                } catch (Exception e) {
                    WnsLog.e(TAG, "closeObject Exception", e);
                }
            	return false;
            }else{
            	print();
            }            
        }
        catch(Exception e){
        	WnsLog.e(TAG, "loadHashMap() readObject Exception", e);
        	// Deletes the unreadable file so later starts do not fail on it again; the map keeps
        	// its earlier empty value because the assignment never completed.
        	context.deleteFile(mFileName);
            try {
                if (objectIn != null)
                	objectIn.close();
                else if (bis != null)
                	bis.close();
            } catch (Exception e1) {
                WnsLog.e(TAG, "closeObject Exception", e1);
            }
            return false;
        }
        try {
            if (objectIn != null)
            	objectIn.close();
        } catch (Exception e) {
            WnsLog.e(TAG, "closeObject Exception", e);
        }
        
        return true;
    }
        
    /**
     * Keys are collected first and removed after the loop, because removing from the map while
     * iterating its keySet would throw ConcurrentModificationException; null lists are never
     * removed.
     */
    private void removeExpireData(){   	   	
    	ArrayList<String> ExpireKeylst = new ArrayList<String>();
    	Set<String> keySet =   mScoreServerProfileMap.keySet(); 
    	Iterator<String> keyIterator = keySet.iterator();
    	while(keyIterator.hasNext()){
    		 String key = keyIterator.next();
    		 ScoreServerDataList data = mScoreServerProfileMap.get(key);
    		 if(data != null){
    			if(System.currentTimeMillis() - data.getTimeStamp() > EXPIRE_TIME){  
   			       ExpireKeylst.add(key);    			       
    			} 
    		 }
    	}
    	
    	for(String key : ExpireKeylst){
    		ScoreServerDataList data = mScoreServerProfileMap.remove(key);
    		WnsLog.i(TAG, "removeExpireData key = " + key + ",value = " + data);
    	}
    	ExpireKeylst.clear();    	
    }
    
    private void print(){
    }
   
}
