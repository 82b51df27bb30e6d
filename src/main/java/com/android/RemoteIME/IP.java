/*
 * Validates a dotted IPv4 string and lists the other host addresses in its segment. The
 * constructor runs CheckIPAddress, which fills IpAddr while parsing, and getSegmentIps reads
 * IpAddr afterwards, so a rejected input yields the 0.0.0 segment and a null getIp.
 */
package com.android.RemoteIME;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class IP {
	
	private String ip = null;
	
	// ip address
	private int[] IpAddr = new int[4];
	
	public IP(String ipValue){
		if(CheckIPAddress(ipValue)){
			ip = ipValue;
		}else{
			IpAddr[0] = 0;
			IpAddr[1] = 0;
			IpAddr[2] = 0;
			IpAddr[3] = 0;
		}
		
	}
    
    public boolean CheckIPAddress(String paramString) 
    {     
    	StringTokenizer s = new StringTokenizer(paramString,".");     
    	int count = s.countTokens(); 
    	int temp=0;
    	if(4 != count)     
    	{      
    		return false;     
    	} 
    	
    	for (int i = 0;i < count;i++)
    	{
    		// Each part must parse as an int from 0 to 253; a non-numeric part throws
    		// NumberFormatException out of the constructor instead of returning false.
    		temp = Integer.valueOf(s.nextToken()); 
    		
    		//0xFE=254
    		if (temp >= 254||0 > temp)    				
    			return false;
    		
    		IpAddr[i] = temp;
    		
    		Log.d("IpAddr", Integer.toString(temp));
    	}
    	    	
    	return true;
    	    	  
    }
    
    public List<String> getSegmentIps(){
    	
    	List<String> ips = new ArrayList<String>();
    	
    	for(int i = 2;i< 255;i ++){
    		if(i != IpAddr[3]){
    			String ip = IpAddr[0] + "." + IpAddr[1] + "." + IpAddr[2] + "." + i;
    			
    			ips.add(ip);
    		}
    	}
    	
    	return ips;
    }
    
    public String getIp(){
    	return ip;
    }    
}
