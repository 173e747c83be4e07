/*
 * A plain holder for one carer's detail record: the nested Basic carries personal facts, and the
 * outer class adds the service lists and pages, the XXPackage offers, towbabyprice and the
 * Commentcount summary. It only stores values; splitting the comma lists or loading the pages is
 * left to callers.
 */
package com.garmenia.jinmuzhi.ui.yuesao;

import java.util.ArrayList;

/**
 * A carer's details (nursedetail.action). goodat and servingarea are comma-separated lists;
 * servingstandard and auth are page addresses.
 */
public class YuesaoDetail {
	private Basic basic;
	private String goodat;
	private String servingarea;
	private String servingstandard;
	private String auth;
	/**
	 * The list object is stored and returned as given, so changes made through getPackages show up
	 * in this detail too.
	 */
	private ArrayList<XXPackage> packages;
	private String towbabyprice;
	/**
	 * Null until setCommentcount is called, so readers of its counts need to check it first.
	 */
	private Commentcount commentcount;

	/**
	 * Static, so a Basic can be created on its own without a YuesaoDetail instance.
	 */
	public static class Basic {
		private String name;
		private String age;
		private String education;
		private String census;
		private String address;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getAge() {
			return age;
		}

		public void setAge(String age) {
			this.age = age;
		}

		public String getEducation() {
			return education;
		}

		public void setEducation(String education) {
			this.education = education;
		}

		public String getCensus() {
			return census;
		}

		public void setCensus(String census) {
			this.census = census;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}
	}

	public Basic getBasic() {
		return basic;
	}

	public void setBasic(Basic basic) {
		this.basic = basic;
	}

	public String getGoodat() {
		return goodat;
	}

	public void setGoodat(String goodat) {
		this.goodat = goodat;
	}

	public String getServingarea() {
		return servingarea;
	}

	public void setServingarea(String servingarea) {
		this.servingarea = servingarea;
	}

	public String getServingstandard() {
		return servingstandard;
	}

	public void setServingstandard(String servingstandard) {
		this.servingstandard = servingstandard;
	}

	public String getAuth() {
		return auth;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}

	public ArrayList<XXPackage> getPackages() {
		return packages;
	}

	public void setPackages(ArrayList<XXPackage> packages) {
		this.packages = packages;
	}

	public String getTowbabyprice() {
		return towbabyprice;
	}

	public void setTowbabyprice(String towbabyprice) {
		this.towbabyprice = towbabyprice;
	}

	public Commentcount getCommentcount() {
		return commentcount;
	}

	public void setCommentcount(Commentcount commentcount) {
		this.commentcount = commentcount;
	}
}
