package com.minonia.storage.configuration;

import java.util.ArrayList;

/**
 * The include and exclude rules of one content type.
 */
class ExcludePathsHelper$RuleListRefs {
    final ArrayList<ExcludePathsHelper$Rule> includeRules = new ArrayList<ExcludePathsHelper$Rule>();
    final ArrayList<ExcludePathsHelper$Rule> excludeRules = new ArrayList<ExcludePathsHelper$Rule>();
    boolean hasIncludeRules;
    boolean hasExcludeRules;
}
