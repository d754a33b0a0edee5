/*
 * Content provider that holds the mappings, domain and range editing domains. Every property
 * source it creates is a TracesPropertySource pointing back to this provider, which lets the cell
 * editors reach the domain and range resource sets.
 */
package traces.presentation;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.provider.IItemPropertySource;
import org.eclipse.emf.edit.ui.provider.AdapterFactoryContentProvider;
import org.eclipse.ui.views.properties.IPropertySource;

public class TracesEditorPropertySource extends AdapterFactoryContentProvider {
	private final EditingDomain domainMappings;
	/**
	 * Package-private so the cell editors can read them through the property source chain.
	 */
	final EditingDomain domainDomain, domainRange;

	public TracesEditorPropertySource(final AdapterFactory adapterFactory,
			final EditingDomain mappings, final EditingDomain domain, final EditingDomain range) {
		super(adapterFactory);
		this.domainDomain = domain;
		this.domainMappings = mappings;
		this.domainRange = range;
	}

	@Override
	protected IPropertySource createPropertySource(final Object object,
			final IItemPropertySource itemPropertySource) {
		return new TracesPropertySource( this,
				object, itemPropertySource);
	}
}
