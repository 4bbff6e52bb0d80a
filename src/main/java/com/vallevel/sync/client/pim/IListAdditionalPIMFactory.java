package com.vallevel.sync.client.pim;

/** Builds the additional PIM list a contact connector is given. */
public interface IListAdditionalPIMFactory
{
	ListIAdditionalPIM create();
}
