package com.vallevel.sync.client.engine.parser;

public class BDevInfWriter 
{
}
