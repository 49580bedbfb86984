/*
 * Holds an upload's id, logo id and file name, exposed only through getters.
 */
package com.dalmetro.android.util;

public class UploadObject {
	
	protected int id;
	protected String uploadFileName ;
	protected int logo;
	
	public UploadObject(int id, int logo, String uploadFileName) {
		this.id = id;
		this.logo = logo;
		this.uploadFileName = uploadFileName;
	}
	
	public int getId() {
		return id;
	}
	
	public int getLogoId() {
		return logo;
	}
	
	public String getUploadFileName() {
		return uploadFileName;
	}
}
