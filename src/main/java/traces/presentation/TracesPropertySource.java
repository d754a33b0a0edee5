/*
 * Property source that sends the "Domain" and "Range" properties to custom descriptors and leaves
 * all other properties to the default. It keeps the content provider so those descriptors can
 * reach its editing domains.
 */
package traces.presentation;

import org.eclipse.emf.edit.provider.IItemPropertyDescriptor;
import org.eclipse.emf.edit.provider.IItemPropertySource;
import org.eclipse.emf.edit.ui.provider.PropertySource;
import org.eclipse.ui.views.properties.IPropertyDescriptor;

class TracesPropertySource extends PropertySource {
	final TracesEditorPropertySource source;

	TracesPropertySource(final TracesEditorPropertySource source, final Object object,
			final IItemPropertySource itemPropertySource) {
		super(object, itemPropertySource);
		this.source = source;
	}

	@Override
	protected IPropertyDescriptor createPropertyDescriptor(
			final IItemPropertyDescriptor itemPropertyDescriptor) {

		// The match is on the exact, case-sensitive display name, so a renamed or localized label
		// falls through to the default descriptor.
		if (itemPropertyDescriptor.getDisplayName(super.object).equals("Domain")) {
			return new DomainPropertyDescriptor(this, super.object,
					itemPropertyDescriptor);
		}

		if (itemPropertyDescriptor.getDisplayName(super.object).equals("Range")) {
			return new RangePropertyDescriptor(this, super.object,
					itemPropertyDescriptor);
		}

		return super.createPropertyDescriptor(itemPropertyDescriptor);
	}
}
