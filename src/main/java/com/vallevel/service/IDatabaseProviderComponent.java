package com.vallevel.service;

import java.util.List;

/**
 * A component that brings tables to the core database.
 */
public interface IDatabaseProviderComponent {

    List<IDatabaseComponent> getDatabaseComponents();
}
