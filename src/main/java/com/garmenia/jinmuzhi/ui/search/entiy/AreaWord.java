package com.garmenia.jinmuzhi.ui.search.entiy;

/** An area name kept by AreaDBHelper under the area it belongs to. */
public class AreaWord {
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
