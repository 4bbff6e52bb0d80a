package com.vallevel.transfer.server.contact;

/**
 * An instant-messaging address of a contact: the address, its protocol (-1 none known) and the
 * name of a custom protocol.
 */
class BContact$TImData {
	final BContact contact;
	String value;
	int protocol = -1;
	String customProtocol;

	BContact$TImData(BContact contact, String value) {
		this.contact = contact;
		this.value = value;
	}
}
