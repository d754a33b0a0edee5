/*
 * Property descriptor used for the "Domain" property. TracesPropertySource creates it, and
 * createPropertyEditor answers with a DomainCellEditor. Its accessors give that editor the
 * described object, the item descriptor and the edit label provider, and its property source is
 * the path to the domain editing domain.
 */
package traces.presentation;

import org.eclipse.emf.edit.provider.IItemPropertyDescriptor;
import org.eclipse.emf.edit.ui.provider.PropertyDescriptor;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.widgets.Composite;

class DomainPropertyDescriptor extends PropertyDescriptor {
	final TracesPropertySource propertySource;

	DomainPropertyDescriptor(final TracesPropertySource propertySource, final Object object,
			final IItemPropertyDescriptor itemPropertyDescriptor) {
		super(object, itemPropertyDescriptor);
		this.propertySource = propertySource;
	}

	// Exposes the inherited protected state to the cell editor.
	Object getObject() {
		return object;
	}

	IItemPropertyDescriptor getItemPropertyDescriptor() {
		return itemPropertyDescriptor;
	}

	@Override
	public ILabelProvider getEditLabelProvider() {
		// Delegates unchanged; the public override lets DomainCellEditor call it.
		return super.getEditLabelProvider();
	}

	@Override
	public CellEditor createPropertyEditor(final Composite parent) {
		return new DomainCellEditor( this, parent, getEditLabelProvider());
	}
}
