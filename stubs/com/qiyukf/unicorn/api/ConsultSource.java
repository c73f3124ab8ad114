package com.qiyukf.unicorn.api;

/**
 * Stand-in for the Qiyu customer-service SDK's description of where a consultation comes from.
 */
public class ConsultSource {
	public String uri;
	public String title;
	public String custom;
	public ProductDetail productDetail;

	public ConsultSource(String uri, String title, String custom) {
		this.uri = uri;
		this.title = title;
		this.custom = custom;
	}
}
