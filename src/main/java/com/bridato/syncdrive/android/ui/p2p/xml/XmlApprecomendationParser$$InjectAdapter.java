/*
 * Dagger binding that builds XmlApprecomendationParser with its no-argument constructor and fills
 * its mLog field from the Log binding. attach must run before get or injectMembers, because both
 * read the binding it resolves.
 */
package com.bridato.syncdrive.android.ui.p2p.xml;

import com.minonia.util.Log;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class XmlApprecomendationParser$$InjectAdapter extends Binding
{
    private Binding<Log> logBinding;
    @Override
    public final void attach(Linker linker)
    {
        // Looks up Log by its fully qualified class name, with the parser class recorded as the
        // one that requires it.
        logBinding = (Binding<Log>) linker.requestBinding("com.minonia.util.Log", XmlApprecomendationParser.class, getClass().getClassLoader());
    }

    @Override
    public final void getDependencies(Set getBindings, Set injectMembersBindings)
    {
        injectMembersBindings.add(logBinding);
    }

    @Override
    public final Object get()
    {
        XmlApprecomendationParser result = new XmlApprecomendationParser();
        injectLogField(result);
        return result;
    }

    private void injectLogField(XmlApprecomendationParser parser)
    {
        parser.mLog = logBinding.get();
    }

    @Override
    public final void injectMembers(Object object)
    {
        injectLogField((XmlApprecomendationParser) object);
    }

    public XmlApprecomendationParser$$InjectAdapter()
    {
        // Registers both the provide key and the members key with singleton set to false, so each
        // get call builds a new parser.
        super("com.bridato.syncdrive.android.ui.p2p.xml.XmlApprecomendationParser", "members/com.bridato.syncdrive.android.ui.p2p.xml.XmlApprecomendationParser", false, XmlApprecomendationParser.class);
    }
}
