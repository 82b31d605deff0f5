package com.mobclix.android.sdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

/**
 * Task for fetching ad responses.
 * 
 * Takes a url to fetch a response from, and a handler that will be notified
 * via a Message whose data Bundle has a "type" key.  When the type is "success", the bundle
 * also holds the fetched String under "response".  When the type is "failure", it holds an int
 * under "errorCode" (taken from the suballocation header when present, otherwise -503).
 *
 */
class AdFetchTask extends TimerTask implements Runnable {
	
	private String url;
	private Handler handler;
	
	AdFetchTask(String u, Handler h) {
		url = u;
		handler = h;
	}
	
	@Override
	public void run() {
		CookieHttpClient client;
		AdManager.controller.prepareRequest();
        
		if (url.equals("")) {
			sendFailure(-503);
			return;
		}
        
		BufferedReader in = null;
		try {
			client = new CookieHttpClient(url);
			HttpResponse httpResponse = client.fetch();
			HttpEntity entity = httpResponse.getEntity();
			int status = httpResponse.getStatusLine().getStatusCode();
			if ((status == 200 || status == 251) && entity != null) {
				in = new BufferedReader(
				new InputStreamReader(entity.getContent()),
				8000);
				String response = "";
				String line = in.readLine();
				while (line != null) {
					response += line;
					line = in.readLine();
				}
				entity.consumeContent();
				if (!response.equals("")){
					Message msg = new Message();
					Bundle b = new Bundle();
					b.putString("type", "success");
					b.putString("response", response);
					msg.setData(b);
					handler.sendMessage(msg);
				} else {
					sendFailure(-503);
				}
			} else {
				int errorCode;
				switch (status) {
					case 251:
						String errorCodeString = httpResponse.getFirstHeader("X-Mobclix-Suballocation").getValue();
						if (errorCodeString != null) {
							errorCode = Integer.parseInt(errorCodeString);
						} else {
							errorCode = -503;
						}
						break;
					default:
						errorCode = -503;
						break;
				}
				sendFailure(errorCode);
			}
		} catch (Throwable e) {
			sendFailure(-503);
	    } finally {
	    	try {
	    		in.close();
	    	} catch (Exception e) {}
	    }
	}
	
	final void setUrl(String u) {
		url = u;
	}
	
	private void sendFailure(int errorCode) {
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putString("type", "failure");
		b.putInt("errorCode", errorCode);
		msg.setData(b);
		handler.sendMessage(msg);
    }
}
