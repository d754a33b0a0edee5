/*
 * Range counterpart of DomainCellEditor: it edits a multi-valued feature through
 * FeatureEditorDialog, but draws its candidates from the range editing domain's resource set.
 * openDialogBox skips the first object in that set's contents and keeps every later object that is
 * an instance of the feature's type. It then opens the dialog on those choices and the current
 * values, and returns the dialog's result as the new cell value.
 */
package traces.presentation;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.ui.celleditor.ExtendedDialogCellEditor;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.edit.provider.IItemPropertySource;
import org.eclipse.emf.edit.ui.celleditor.FeatureEditorDialog;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

class RangeCellEditor extends ExtendedDialogCellEditor {
	final RangePropertyDescriptor descriptor;
	RangeCellEditor(final RangePropertyDescriptor descriptor, final Composite parent,
			final ILabelProvider labelProvider) {
		super(parent, labelProvider);
		this.descriptor = descriptor;
	}

	@Override
	protected Object openDialogBox(Control cellEditorWindow) {
		final List<Object> choiceOfValues = new ArrayList<Object>();
		// Needs a nonempty resource set, because the next() call below would otherwise throw.
		final TreeIterator<Notifier> it = this.descriptor.propertySource.source.domainRange.getResourceSet().getAllContents();
		// Skip the first element of the resource set contents.
		it.next();
		while (it.hasNext()) {
			// Every later element at any depth is collected; those not of the feature's type are
			// dropped below.
			choiceOfValues.add(it.next());
		}
		final EStructuralFeature feature = (EStructuralFeature)this.descriptor.getItemPropertyDescriptor().getFeature(this.descriptor.getObject());
		// Objects of other classes, such as resources, are removed so the dialog lists only values
		// the feature can hold.
		choiceOfValues.removeIf(choice -> !feature.getEType().isInstance(choice));
		final FeatureEditorDialog dialog = new FeatureEditorDialog(cellEditorWindow.getShell(), 
				this.descriptor.getEditLabelProvider(), this.descriptor.getObject(), feature.getEType(), 
				(List<?>)((IItemPropertySource)this.descriptor.getItemPropertyDescriptor().getPropertyValue(this.descriptor.getObject())).getEditableValue(this.descriptor.getObject()), 
				this.descriptor.getDisplayName(), choiceOfValues);
		dialog.open();
		return dialog.getResult();
	}
}
