/*
 * Response body of the ad list: a result code and the ads, readable only through getters.
 */
package com.bririfen.cartech.bean;

import java.util.List;

/**
 * 广告列表返回信息
 */
public class AdDataInfo {
	private String resultCode;
	private List<SysAdInfo> adData;

	public String getResultCode() {
		return resultCode;
	}

	public List<SysAdInfo> getAdData() {
		return adData;
	}

}
