/*
 * Opens two model files named on the command line, builds one mapping object and shows its
 * properties in an SWT table whose value cells can be edited in place. main gives three editing
 * domains one shared reflective adapter factory, loads the two files into the domain and range
 * domains, and hands all three to a TracesEditorPropertySource that the root PropertySheetEntry
 * uses to list the mapping's properties. Each child entry becomes a table row that keeps the entry
 * as its data. Selecting a row lays that entry's cell editor over the value column, and a listener
 * rewrites the row's text and prints each change. editingDomain and createMapping are public so
 * the test can build the same setup.
 */
package traces.example;

import org.eclipse.emf.common.command.BasicCommandStack;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.provider.ReflectiveItemProviderAdapterFactory;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.views.properties.IPropertySheetEntry;
import org.eclipse.ui.views.properties.IPropertySheetEntryListener;
import org.eclipse.ui.views.properties.PropertySheetEntry;

import traces.presentation.TracesEditorPropertySource;

/**
 * Stand-in for the traces editor and its Properties view: it puts one mapping in a mappings
 * editing domain, loads the Domain and Range models into editing domains of their own, and shows
 * the mapping's properties through a TracesEditorPropertySource.
 */
public class TracesExample {
	public static void main(final String[] args) {
		// Both file paths are required; with fewer arguments it prints the usage line and returns
		// before any window is created.
		if (args.length < 2) {
			System.out.println("usage: TracesExample DOMAIN RANGE");
			return;
		}
		// One adapter factory serves all three domains and the property source, so labels and
		// descriptors all come from the same reflective item providers.
		final AdapterFactory adapterFactory = new ReflectiveItemProviderAdapterFactory();
		final AdapterFactoryEditingDomain mappings = editingDomain(adapterFactory);
		final AdapterFactoryEditingDomain domain = editingDomain(adapterFactory);
		final AdapterFactoryEditingDomain range = editingDomain(adapterFactory);
		// Registers Ecore's package, which .ecore files name, and reads every file as XMI.
		EcorePackage.eINSTANCE.eClass();
		Resource.Factory.Registry.INSTANCE.getExtensionToFactoryMap()
				.put(Resource.Factory.Registry.DEFAULT_EXTENSION, new XMIResourceFactoryImpl());
		// With loadOnDemand true the file is read at once, and a load failure surfaces here as a
		// runtime exception, before the window opens.
		domain.getResourceSet().getResource(URI.createFileURI(args[0]), true);
		range.getResourceSet().getResource(URI.createFileURI(args[1]), true);

		final PropertySheetEntry root = new PropertySheetEntry();
		root.setPropertySourceProvider(
				new TracesEditorPropertySource(adapterFactory, mappings, domain, range));
		// The root entry's values are the objects whose properties are listed; here that is the
		// single mapping.
		root.setValues(new Object[] { createMapping(mappings) });

		final Display display = new Display();
		final Shell shell = new Shell(display);
		shell.setText("Properties");
		shell.setLayout(new FillLayout());
		final Table table = new Table(shell, SWT.FULL_SELECTION | SWT.BORDER);
		table.setHeaderVisible(true);
		new TableColumn(table, SWT.NONE).setText("Property");
		new TableColumn(table, SWT.NONE).setText("Value");
		// One row per property, in the order the entries are returned; the item data keeps the
		// entry so the selection listener can ask it for its editor.
		for (final IPropertySheetEntry entry : root.getChildEntries()) {
			final TableItem item = new TableItem(table, SWT.NONE);
			item.setText(new String[] { entry.getDisplayName(), entry.getValueAsString() });
			item.setData(entry);
			entry.addPropertySheetEntryListener(new IPropertySheetEntryListener() {
				public void valueChanged(final IPropertySheetEntry changed) {
					// Every entry is refreshed after any change: only a new text is news.
					final String value = changed.getValueAsString();
					// For example, editing Name fires valueChanged for the Domain and Range rows
					// too, but their text matches column 1, so only the Name row is rewritten and
					// printed.
					if (!value.equals(item.getText(1))) {
						item.setText(1, value);
						System.out.println(changed.getDisplayName() + " = " + value);
					}
				}

				public void childEntriesChanged(final IPropertySheetEntry changed) {
				}

				public void errorMessageChanged(final IPropertySheetEntry changed) {
				}
			});
		}
		// grabHorizontal stretches the editor control to the full width of the value column.
		final TableEditor tableEditor = new TableEditor(table);
		tableEditor.grabHorizontal = true;
		table.addListener(SWT.Selection, event -> {
			// The previous row's editor control is only hidden, not disposed, so that only one
			// editor overlays the table at a time.
			if (tableEditor.getEditor() != null && !tableEditor.getEditor().isDisposed()) {
				tableEditor.getEditor().setVisible(false);
			}
			final TableItem item = (TableItem) event.item;
			// The entry builds its cell editor with the table as parent; a null editor means the
			// property cannot be edited, and the row gets no editor.
			final CellEditor editor = ((IPropertySheetEntry) item.getData()).getEditor(table);
			if (editor != null) {
				editor.activate();
				// Column 1 is the Value column, so the editor covers the value and leaves the
				// property name visible.
				tableEditor.setEditor(editor.getControl(), item, 1);
				editor.setFocus();
			}
		});
		table.getColumn(0).setWidth(120);
		table.getColumn(1).setWidth(360);
		shell.setSize(500, 200);
		shell.open();
		// The standard SWT loop dispatches events until the user closes the shell, then releases
		// the display.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		display.dispose();
	}

	/**
	 * Each call makes a domain with its own resource set and command stack, so undo history in one
	 * domain never reaches another.
	 */
	public static AdapterFactoryEditingDomain editingDomain(final AdapterFactory adapterFactory) {
		return new AdapterFactoryEditingDomain(adapterFactory, new BasicCommandStack());
	}

	/**
	 * Puts a mapping, an instance of a dynamic "Mapping" class with a name and many-valued domain
	 * and range references, in a new resource of the mappings editing domain.
	 */
	public static EObject createMapping(final AdapterFactoryEditingDomain mappings) {
		// The metamodel is built at run time, so no generated classes are needed; the references
		// have type EObject, so they may point at objects from any model.
		final EcoreFactory ecore = EcoreFactory.eINSTANCE;
		final EPackage ePackage = ecore.createEPackage();
		ePackage.setName("traces");
		ePackage.setNsURI("traces");
		final EClass mappingClass = ecore.createEClass();
		mappingClass.setName("Mapping");
		ePackage.getEClassifiers().add(mappingClass);
		final EAttribute name = ecore.createEAttribute();
		name.setName("name");
		name.setEType(EcorePackage.Literals.ESTRING);
		mappingClass.getEStructuralFeatures().add(name);
		for (final String referenceName : new String[] { "domain", "range" }) {
			final EReference reference = ecore.createEReference();
			reference.setName(referenceName);
			reference.setEType(EcorePackage.Literals.EOBJECT);
			// An unbounded upper bound makes domain and range many-valued, so eGet on them returns
			// a list, empty at first.
			reference.setUpperBound(EReference.UNBOUNDED_MULTIPLICITY);
			mappingClass.getEStructuralFeatures().add(reference);
		}
		// The resource is never saved; the URI only names it. Placing it in the mappings resource
		// set lets the editing domain for the mapping be found through its resource.
		final Resource resource = new ResourceImpl(URI.createURI("mappings"));
		mappings.getResourceSet().getResources().add(resource);
		final EObject mapping = EcoreUtil.create(mappingClass);
		resource.getContents().add(mapping);
		return mapping;
	}
}
