/*
 * Supplies ObvoLixDBService instances to a Dagger object graph. attach asks the Linker for the
 * VoxDatabase binding and for the members binding of VoxAsyncService. getDependencies reports
 * both. get builds a service and then fills its fields. attach must run before get or
 * injectMembers, because both binding fields stay null until then.
 */
package com.obvolix.lib.database;

import com.obvolix.lib.util.VoxAsyncService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding that injects the members of {@link ObvoLixDBService} and its supertype.
 */
public final class ObvoLixDBService$$InjectAdapter extends Binding<ObvoLixDBService> implements Provider<ObvoLixDBService>, MembersInjector<ObvoLixDBService> {
    private Binding<VoxDatabase> m_voxDB;
    private Binding<VoxAsyncService> supertype;

    public ObvoLixDBService$$InjectAdapter() {
        // The first key is asked for to obtain new instances, and the second to fill the fields of
        // an existing one. false marks the binding as not a singleton, so each get builds a new
        // service.
        super("com.obvolix.lib.database.ObvoLixDBService", "members/com.obvolix.lib.database.ObvoLixDBService", false, ObvoLixDBService.class);
    }
    
    @Override
    public void attach(Linker linker) {
        m_voxDB = (Binding<VoxDatabase>) linker.requestBinding("com.obvolix.lib.database.VoxDatabase", ObvoLixDBService.class, getClass().getClassLoader());
        // The members/ key asks only for the field injector of the superclass, so fields declared
        // in VoxAsyncService are also filled on this service.
        supertype = (Binding<VoxAsyncService>) linker.requestBinding("members/com.obvolix.lib.util.VoxAsyncService", ObvoLixDBService.class, getClass().getClassLoader(), false, true);
        
    }
    
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Both bindings are needed only while filling fields, so they go in the member-injection
        // set rather than the get set.
        injectMembersBindings.add(m_voxDB);
        injectMembersBindings.add(supertype);
    }
    
    @Override
    public ObvoLixDBService get() {
        ObvoLixDBService result = new ObvoLixDBService();
        injectMembers(result);
        return result;
    }
    
    @Override
    public void injectMembers(ObvoLixDBService object) {
        object.m_voxDB = m_voxDB.get();
        // The superclass fields are filled after this class's own field.
        supertype.injectMembers(object);
    }
    
}
