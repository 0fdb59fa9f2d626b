/*
 * Stand-in for the BPM platform's record of a file uploaded to a model's shape.
 */
package com.actionsoft.apps.coe.pal.pal.repository.upfile.model;

import java.sql.Timestamp;

public class UpfileModel {

	private String uuid;
	private String pl_uuid;
	private String shape_uuid;
	private int download;
	private String createUser;
	private Timestamp createTime;
	private String type;
	private String fileName;

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getPl_uuid() {
		return pl_uuid;
	}

	public void setPl_uuid(String pl_uuid) {
		this.pl_uuid = pl_uuid;
	}

	public String getShape_uuid() {
		return shape_uuid;
	}

	public void setShape_uuid(String shape_uuid) {
		this.shape_uuid = shape_uuid;
	}

	public void setDownload(int download) {
		this.download = download;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
