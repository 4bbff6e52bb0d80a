package com.vallevel.sync.client.connector.event;

public class BEventList 
{
}
