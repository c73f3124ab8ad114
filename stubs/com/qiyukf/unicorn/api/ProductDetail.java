package com.qiyukf.unicorn.api;

/**
 * Stand-in for the Qiyu customer-service SDK's product card that goes with a consultation.
 */
public class ProductDetail {
	private String title;
	private String desc;
	private String note;

	@Override
	public String toString() {
		return title + "|" + desc + "|" + note;
	}

	public static class Builder {
		private final ProductDetail detail = new ProductDetail();

		public Builder setTitle(String title) {
			detail.title = title;
			return this;
		}

		public Builder setDesc(String desc) {
			detail.desc = desc;
			return this;
		}

		public Builder setNote(String note) {
			detail.note = note;
			return this;
		}

		public ProductDetail build() {
			return detail;
		}
	}
}
