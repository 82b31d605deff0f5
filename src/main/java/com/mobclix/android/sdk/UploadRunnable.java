/*
 * Uploads each stored event file as its own POST to the manager's upload URL and deletes the file
 * once the server answers 1. Every request starts with a shared prefix of platform, app, SDK,
 * device and app-version fields, and the file's contents follow under j. The static syncStatus
 * marks the run in progress. A failed POST ends the run early, leaving the remaining files on
 * disk; otherwise the payload, event cache and event log are cleared and the status returns to
 * idle.
 */
package com.mobclix.android.sdk;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Uploads stored events to the server.
 */
final class UploadRunnable implements Runnable {
	
	private AdManager manager;
	
	UploadRunnable(AdManager a) {
		manager = a;
	}
	
	@Override
	public final synchronized void run() {
		AdManager.syncStatus = AdManager.syncRunning;
		try {
			// Open the events folder
			File folder = AdManager.controller.context.getDir(AdManager.dataDirName, Context.MODE_PRIVATE);
			File events = new File(folder.getAbsolutePath() + "/" + AdManager.eventsDirName);
			// mkdir makes sure the events folder exists; if the folder is already there the call
			// just returns false.
			events.mkdir();
			
			String first_part = "p=android&";
			
			// Values that aren't specific to an event
			first_part += "a=" + URLEncoder.encode(AdManager.controller.getAppId(), "UTF-8");
			first_part += "&m=" + URLEncoder.encode(AdManager.getSdkVersion());
			first_part += "&d=" + URLEncoder.encode(AdManager.controller.getDeviceId(), "UTF-8");
			first_part += "&v=" + URLEncoder.encode(manager.appVersion, "UTF-8");
			
			// Get all the event files
			File[] eventFiles = events.listFiles();
			
			// Iterate through the event files and upload each one
			for (int i=0; i < eventFiles.length; i++) {
				// Each file gets a fresh buffer that starts with the shared prefix, so exactly one
				// request is sent per file.
				StringBuffer s = new StringBuffer();
				s.append(first_part);
				s.append("&j=");
				
				String curr = "";
				FileInputStream fis = new FileInputStream(eventFiles[i]);
		        BufferedInputStream bis = new BufferedInputStream(fis);
		        DataInputStream dis = new DataInputStream(bis);
		
		        // dis.available() returns 0 once no more bytes can be read.
		        while (dis.available() != 0) {
		            curr = dis.readLine();
		            s.append(curr);
		        }
		        
		        dis.close();
		        bis.close();
		        fis.close();
		        
		        // Three closing characters are added after the file contents before the payload is
		        // sent.
		        s.append("]");
		        s.append("}");
		        s.append("]");
		        
		        AdManager.uploadPayload = s.toString();
		        // Open the connection and send the events
			    try {
			        URL u = new URL(manager.uploadUrl);
			        HttpURLConnection conn = (HttpURLConnection) u.openConnection();
			        conn.setDoOutput(true);
			        conn.setDoInput(true);
			        conn.setUseCaches(false);
			        conn.setRequestMethod("POST");
			        OutputStream os = conn.getOutputStream();
			        PrintWriter writer = new PrintWriter(os);
			        writer.print(AdManager.uploadPayload);
			        writer.flush();
			        writer.close();
			        
			        // Check the responses from the server
			        BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			        // Only the first response line is kept and the rest are read and discarded; if
			        // the server sends no lines, result stays null, so the comparison throws and
			        // the catch records a failure.
			        String line, result = null;
			        while ((line = rd.readLine()) != null) {
			        	if (result == null) {
			        		result = line;
			        	}
			        }
			        if (!result.equals("1")) {
			        	AdManager.syncStatus = AdManager.syncFailed;
			        }
			        rd.close();
			    } catch(Exception e) {
			    	AdManager.syncStatus = AdManager.syncFailed;
				}
			    // On failure the status goes back to idle and the method returns before deleting
			    // this file or clearing the cache, so this file and any later ones stay on disk
			    // for the next run.
			    if (AdManager.syncStatus == AdManager.syncFailed) {
			    	AdManager.syncStatus = AdManager.syncIdle;
			    	return;
			    }
			    // A file is deleted only after the server confirms it with 1.
			    eventFiles[i].delete();
			}
		} catch (Exception e) {
			// Fail silently.
		}
		// Clear out the saved events.
        AdManager.uploadPayload = null;
    	// This point is reached after every file has uploaded, or after an exception outside the
    	// POST, such as an unreadable event file, has ended the loop early.
    	AdManager.clearEventCache();
    	AdManager.resetEventLog();
    	AdManager.syncStatus = AdManager.syncIdle;
    }
}
