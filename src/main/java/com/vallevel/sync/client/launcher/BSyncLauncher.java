package com.vallevel.sync.client.launcher;

public class BSyncLauncher extends BASyncLauncher
{
}
