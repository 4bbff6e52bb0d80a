/*
 * Declares what an import driver exposes: open its source query, run the import, refresh account
 * counts.
 */
package com.minonia.syncdrive.android.nab.vox.imports;

import com.vallevel.tools.account.ContactAccount;

import java.util.List;

public interface BContactsImportController$IContactsImportController
{
	public boolean startQuery();

	public void runImport()
			throws InterruptedException;

	public void updateAccountCounts(List<ContactAccount> accounts);
}
