/*
 * Tests TracesEditorPropertySource by driving a real PropertySheetEntry and the dialogs its cell
 * editors open. setUp builds an empty mappings domain and two in-memory models, each a package
 * with two classes, and gives them with one mapping to the provider through a root entry, the same
 * way main does. pick schedules a timer that finds the dialog shell, records the offered choices,
 * selects the second and third, presses Add and then OK or Cancel, and only then presses the
 * property's "..." button. The tests then check the mapping's reference list and whether the
 * mappings command stack can undo.
 */
package traces.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.provider.ReflectiveItemProviderAdapterFactory;
import org.eclipse.emf.edit.ui.provider.PropertyDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySheetEntry;
import org.eclipse.ui.views.properties.PropertySheetEntry;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import traces.example.TracesExample;

public class TracesEditorPropertySourceTest {
	/**
	 * Every test shares the default display; each gets its own shell, which tearDown disposes.
	 */
	private final Display display = Display.getDefault();
	private Shell shell;
	private AdapterFactoryEditingDomain mappings, domain, range;
	private EObject mapping;
	private TracesEditorPropertySource provider;
	private final PropertySheetEntry root = new PropertySheetEntry();

	@Before
	public void setUp() {
		shell = new Shell(display);
		final AdapterFactory adapterFactory = new ReflectiveItemProviderAdapterFactory();
		mappings = TracesExample.editingDomain(adapterFactory);
		// The "shop" model holds one package containing the classes Customer and Order.
		domain = model(adapterFactory, "shop", "Customer", "Order");
		range = model(adapterFactory, "bank", "Account", "Transfer");
		mapping = TracesExample.createMapping(mappings);
		provider = new TracesEditorPropertySource(adapterFactory, mappings, domain, range);
		root.setPropertySourceProvider(provider);
		root.setValues(new Object[] { mapping });
	}

	@After
	public void tearDown() {
		shell.dispose();
	}

	@Test
	public void propertiesAreListedAndNameIsEditedTheDefaultWay() {
		final List<String> names = new ArrayList<String>();
		for (final IPropertySheetEntry entry : root.getChildEntries()) {
			names.add(entry.getDisplayName());
		}
		// Names come in the order the features were added in createMapping: name, then domain,
		// then range.
		assertEquals(List.of("Name", "Domain", "Range"), names);
		assertTrue(entry("Domain").getEditor(shell) instanceof DomainCellEditor);
		assertTrue(entry("Range").getEditor(shell) instanceof RangeCellEditor);
		for (final IPropertyDescriptor descriptor : provider.getPropertySource(mapping)
				.getPropertyDescriptors()) {
			if (descriptor.getDisplayName().equals("Name")) {
				// The exact class, not a subclass, shows Name uses the default descriptor rather
				// than a custom editor.
				assertSame(PropertyDescriptor.class, descriptor.getClass());
			}
		}

		// Setting the editor's value and then applying it writes through to the mapping's name
		// attribute.
		entry("Name").getEditor(shell).setValue("m1");
		entry("Name").applyEditorValue();
		assertEquals("m1", mapping.eGet(mapping.eClass().getEStructuralFeature("name")));
	}

	@Test
	public void domainIsPickedFromTheDomainEditingDomain() {
		assertPicked("Domain", domain);
	}

	@Test
	public void rangeIsPickedFromTheRangeEditingDomain() {
		assertPicked("Range", range);
	}

	@Test
	public void cancelLeavesTheListAsItWas() {
		pick("Domain", "Cancel");
		// The many-valued reference is still an empty list, and no command reached the mappings
		// command stack.
		assertEquals(Collections.emptyList(), mapping.eGet(mapping.eClass().getEStructuralFeature("domain")));
		assertFalse(mappings.getCommandStack().canUndo());
	}

	private void assertPicked(final String property, final AdapterFactoryEditingDomain model) {
		final List<Object> expected = new ArrayList<Object>();
		// The resource set's contents run resource, package, Customer, Order; removing index 0
		// drops the resource, leaving the three choices the dialog is expected to offer.
		model.getResourceSet().getAllContents().forEachRemaining(expected::add);
		expected.remove(0);

		assertEquals(expected, pick(property, "OK"));
		// Rows 1 and 2 were selected, so the reference must hold exactly Customer and Order in
		// that order.
		assertEquals(expected.subList(1, 3),
				mapping.eGet(mapping.eClass().getEStructuralFeature(property.toLowerCase())));
		assertTrue(mappings.getCommandStack().canUndo());
	}

	/**
	 * Presses the property's "..." button and, in the dialog, adds the second and third choices,
	 * then presses the given button. Returns the choices the dialog offered.
	 */
	private List<Object> pick(final String property, final String button) {
		final List<Object> offered = new ArrayList<Object>();
		// The timer is set before the "..." press so that it can act on the dialog the press
		// opens; it skips the test's own shell.
		display.timerExec(100, new Runnable() {
			public void run() {
				for (final Shell dialog : display.getShells()) {
					if (dialog == shell) {
						continue;
					}
					if (!dialog.isVisible()) {
						// Shell.open() may run timers before it shows the dialog.
						display.timerExec(100, this);
						continue;
					}
					try {
						// With a null text, the first Table found depth-first in the dialog is
						// taken as the list of choices.
						final Table choices = find(dialog, Table.class, null);
						for (final TableItem item : choices.getItems()) {
							offered.add(item.getData());
						}
						// Indices 1 and 2 select the second and third offered choices.
						choices.setSelection(new int[] { 1, 2 });
						// The ampersand marks the mnemonic and is part of the button's text, so it
						// must match exactly.
						press(dialog, "&Add");
						press(dialog, button);
					} finally {
						// Closing in finally keeps a failed lookup from leaving the dialog open
						// and the test hanging; after OK or Cancel the dialog is usually already
						// disposed.
						if (!dialog.isDisposed()) {
							dialog.close();
						}
					}
				}
			}
		});
		// The cell editor's control is searched for a button labelled "..." that opens the picking
		// dialog.
		press(entry(property).getEditor(shell).getControl(), "...");
		return offered;
	}

	private IPropertySheetEntry entry(final String name) {
		for (final IPropertySheetEntry entry : root.getChildEntries()) {
			if (entry.getDisplayName().equals(name)) {
				return entry;
			}
		}
		// Asking for an unknown property fails the test instead of returning null.
		throw new AssertionError("no property " + name);
	}

	private static void press(final Control control, final String text) {
		// Only the Selection listeners run, with an empty event; no real mouse click happens, and
		// a missing button ends in a NullPointerException.
		find(control, Button.class, text).notifyListeners(SWT.Selection, new Event());
	}

	private static <T extends Control> T find(final Control control, final Class<T> type,
			final String text) {
		// A non-null text is read through a Button cast, so callers pass text only when looking
		// for buttons.
		if (type.isInstance(control) && (text == null || ((Button) control).getText().equals(text))) {
			return type.cast(control);
		}
		// Depth-first in child order, returning the first match and null when nothing matches.
		if (control instanceof Composite) {
			for (final Control child : ((Composite) control).getChildren()) {
				final T found = find(child, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Builds the package and its classes in memory and adds their resource to a fresh editing
	 * domain; nothing is read from disk.
	 */
	private static AdapterFactoryEditingDomain model(final AdapterFactory adapterFactory,
			final String packageName, final String... classNames) {
		final EPackage ePackage = EcoreFactory.eINSTANCE.createEPackage();
		ePackage.setName(packageName);
		for (final String className : classNames) {
			final EClass eClass = EcoreFactory.eINSTANCE.createEClass();
			eClass.setName(className);
			ePackage.getEClassifiers().add(eClass);
		}
		final Resource resource = new ResourceImpl(URI.createURI(packageName));
		resource.getContents().add(ePackage);
		final AdapterFactoryEditingDomain model = TracesExample.editingDomain(adapterFactory);
		model.getResourceSet().getResources().add(resource);
		return model;
	}
}
