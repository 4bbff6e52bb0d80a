package com.vallevel.transfer.impl;

/** A named, typed container of PIM items (an account). */
public class BPIMContainerImpl {

	protected String name;
	protected String type;

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
	}
}
