package com.vallevel.sync.client.engine.engineclient;

public class SyncLauncher extends ASyncLauncher
{
}
