/*
 * Serializable version-update record; SplashActivity reads it from the login result bundle and
 * passes it on to HomeActivity under the extra version.
 */
package com.cyvonia.ssc.android.phone.home.bean;

import java.io.Serializable;
import java.util.ArrayList;

//版本更新信息
public class Version implements Serializable{

	public Version(int immediate, int versionno, String versionname,
			String updateurl, ArrayList<String> des) {
		this.immediate = immediate;
		this.versionno = versionno;
		this.versionname = versionname;
		this.updateurl = updateurl;
		this.des = des;
	}

	public int immediate;
	
	public int versionno;
	
	public String versionname; 
	
	public String updateurl;
	
	public ArrayList<String> des ;

}
