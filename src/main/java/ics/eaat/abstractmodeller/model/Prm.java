/*
 * Single shared model of classes, reference slots, templates and named viewpoints, reached through
 * getPrm. saveToFile and loadFromFile map it to and from XML with a prm root, in the order
 * classes, slots, templates, viewpoints; loading resolves slot ends against the classes already
 * read. lastId follows the largest id loaded and supplies the ids that clonePrmClass hands out.
 * The model can also import viewpoints from an old serialized canvas file, edit slot names and
 * multiplicities while keeping role names unique per class, and export itself as an Ecore package.
 */
package ics.eaat.abstractmodeller.model;

import static ics.eaat.abstractmodeller.utilities.XmlUtility.*;

import abstractmodeller.view.canvas.*;

import ics.eaat.abstractmodeller.model.ReferenceSlot.*;
import ics.eaat.abstractmodeller.throwables.exceptions.*;
import ics.eaat.abstractmodeller.utilities.*;

import java.io.*;
import java.util.*;

import org.eclipse.emf.common.util.*;
import org.eclipse.emf.ecore.*;
import org.eclipse.emf.ecore.resource.*;
import org.eclipse.emf.ecore.util.*;
import org.eclipse.emf.ecore.xmi.impl.*;
import org.w3c.dom.*;

public class Prm implements MetaModelController {

	private static final Prm prm = new Prm();

	private final ArrayList<PrmClass> prmClasses = new ArrayList<PrmClass>();
	private final ArrayList<ReferenceSlot> referenceSlots = new ArrayList<ReferenceSlot>();
	private final ArrayList<MetaTemplate> metaTemplates = new ArrayList<MetaTemplate>();
	/** Each viewpoint's name, and the ids of the classes it shows. */
	private final LinkedHashMap<String, ArrayList<Long>> viewPoints = new LinkedHashMap<String, ArrayList<Long>>();
	/**
	 * Highest id seen by newId or issued by clonePrmClass; clear resets it to 0.
	 */
	private long lastId;

	public static Prm getPrm() {
		return prm;
	}

	public ArrayList<ReferenceSlot> getReferenceSlots() {
		return referenceSlots;
	}

	public ArrayList<MetaTemplate> getMetaTemplates() {
		return metaTemplates;
	}

	public LinkedHashMap<String, ArrayList<Long>> getViewPoints() {
		return viewPoints;
	}

	public MetaTemplate addNewMetaTemplate(String name) {
		MetaTemplate template = new MetaTemplate(name);
		metaTemplates.add(template);
		return template;
	}

	public PrmClass getPrmClassById(long id) {
		// First class with that id, or null; a linear search.
		return prmClasses.stream().filter(prmClass -> prmClass.getId() == id).findFirst().orElse(null);
	}

	public void clear() {
		prmClasses.clear();
		referenceSlots.clear();
		metaTemplates.clear();
		viewPoints.clear();
		// After clear, clone ids start again from 1 until the next load raises lastId.
		lastId = 0;
	}

	public void saveToFile(File file) throws InvalidInputException {
		Document document = XmlUtility.newDocument("prm");
		Element root = document.getDocumentElement();
		// Attributes are nested inside their class element, and ids are written as plain numbers
		// for XmlUtility.id to parse.
		for (PrmClass prmClass : prmClasses) {
			Element element = add(root, "class", "id", prmClass.getId(), "name", prmClass.getName());
			for (Attribute attribute : prmClass.getAttributes()) {
				add(element, "attribute", "id", attribute.getId(), "name", attribute.getName());
			}
		}
		for (ReferenceSlot slot : referenceSlots) {
			// Ends are written as class ids and multiplicities as enum names, the forms that
			// classOf and Multiplicity.valueOf read back.
			add(root, "slot", "label", slot.getReferenceLabel(), "parent", slot.getParent().getId(), "child",
					slot.getChild().getId(), "parentToChildName", slot.getParentToChildName(), "childToParentName",
					slot.getChildToParentName(), "parentToChildMultiplicity", slot.getParentToChildMultiplicity(),
					"childToParentMultiplicity", slot.getChildToParentMultiplicity(), "derived", slot.isDerived());
		}
		for (MetaTemplate template : metaTemplates) {
			add(root, "template", "name", template.getName());
		}
		for (Map.Entry<String, ArrayList<Long>> viewPoint : viewPoints.entrySet()) {
			add(root, "viewpoint", "name", viewPoint.getKey(), "classes", XmlUtility.ids(viewPoint.getValue()));
		}
		XmlUtility.write(document, file);
	}

	public void loadFromFile(File file) throws InvalidInputException, UnexpectedException {
		// Parsing happens before clear, so an unreadable file leaves the current model intact.
		// Once clear has run, any RuntimeException empties the model again before the error is
		// reported.
		Element root = XmlUtility.read(file).getDocumentElement();
		clear();
		try {
			// A wrong root tag is thrown as IllegalArgumentException so the catch below reports it
			// like any other bad content.
			if (!root.getTagName().equals("prm")) {
				throw new IllegalArgumentException(root.getTagName());
			}
			for (Element element : elements(root, "class")) {
				PrmClass prmClass = new PrmClass(newId(element), element.getAttribute("name"));
				for (Element attribute : elements(element, "attribute")) {
					prmClass.getAttributes().add(new Attribute(newId(attribute), attribute.getAttribute("name")));
				}
				prmClasses.add(prmClass);
			}
			// Runs after every class has loaded because classOf looks the slot ends up among them.
			// A slot naming an unknown class fails through requireNonNull.
			for (Element e : elements(root, "slot")) {
				referenceSlots.add(new ReferenceSlot(e.getAttribute("label"), classOf(e, "parent"), classOf(e, "child"),
						e.getAttribute("parentToChildName"), e.getAttribute("childToParentName"),
						Multiplicity.valueOf(e.getAttribute("parentToChildMultiplicity")),
						Multiplicity.valueOf(e.getAttribute("childToParentMultiplicity")),
						Boolean.parseBoolean(e.getAttribute("derived"))));
			}
			for (Element element : elements(root, "template")) {
				addNewMetaTemplate(element.getAttribute("name"));
			}
			for (Element element : elements(root, "viewpoint")) {
				// A repeated viewpoint name replaces the earlier class list.
				viewPoints.put(element.getAttribute("name"), XmlUtility.ids(element.getAttribute("classes")));
			}
		} catch (RuntimeException e) {
			// Leaves the model empty instead of half loaded.
			clear();
			throw new InvalidInputException("Invalid class model", file.getName() + " is not a class model: " + e);
		}
	}

	private long newId(Element element) {
		long id = XmlUtility.id(element);
		// Example: loading class ids 3 and 5 with attribute ids 4 and 7 leaves lastId at 7.
		lastId = Math.max(lastId, id);
		return id;
	}

	private PrmClass classOf(Element slot, String end) {
		// A failed lookup becomes a NullPointerException carrying the end name, which the load
		// catch turns into InvalidInputException.
		return Objects.requireNonNull(getPrmClassById(Long.parseLong(slot.getAttribute(end))), end);
	}

	public ArrayList<CanvasPersistance> getOldAbstractCanvas(File amCanvasFile) {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(amCanvasFile))) {
			return (ArrayList<CanvasPersistance>) in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return new ArrayList<CanvasPersistance>();
		}
	}

	public void loadViewPointsFromOldCanvasFile(File amCanvasFile) {
		for (CanvasPersistance canvas : getOldAbstractCanvas(amCanvasFile)) {
			// Each old canvas becomes a viewpoint listing its class ids in stored order. A name
			// already present is replaced but keeps its first position in the map.
			viewPoints.put(canvas.getName(), new ArrayList<Long>(canvas.getPrmClassWidgetPersistances().stream()
					.map(PrmClassWidgetPersistance::getPrmClassId).toList()));
		}
	}

	public ArrayList<ReferenceSlot> getAllDerivedRelations() {
		// Returns a new list, so callers can change it without touching referenceSlots.
		return new ArrayList<ReferenceSlot>(referenceSlots.stream().filter(ReferenceSlot::isDerived).toList());
	}

	public void setReferenceSlotPropertiesWithoutRefactoring(ReferenceSlot referenceSlot, String referenceLabel,
			String parentToChildName, String childToParentName, Multiplicity parentToChildMultiplicity,
			Multiplicity childToParentMultiplicity) throws InvalidInputException, InCompatibleException {
		// Every check runs before any field is written, so a rejected call leaves the slot
		// unchanged.
		if (referenceLabel.isEmpty() || parentToChildName.isEmpty() || childToParentName.isEmpty()) {
			throw new InvalidInputException("Invalid name", "The label and the role names must not be empty");
		}
		// Each new role name must be free on the class that owns it: parentToChildName on the
		// parent, childToParentName on the child.
		if (isRoleTaken(referenceSlot, referenceSlot.getParent(), parentToChildName)
				|| isRoleTaken(referenceSlot, referenceSlot.getChild(), childToParentName)) {
			throw new InCompatibleException("A role name is already used by another slot of its class");
		}
		referenceSlot.referenceLabel = referenceLabel;
		referenceSlot.parentToChildName = parentToChildName;
		referenceSlot.childToParentName = childToParentName;
		referenceSlot.parentToChildMultiplicity = parentToChildMultiplicity;
		referenceSlot.childToParentMultiplicity = childToParentMultiplicity;
	}

	/**
	 * A parent owns a slot's parentToChildName, and a child owns its childToParentName. The slot
	 * being edited is skipped so its current names do not clash with themselves. Classes are
	 * compared by identity.
	 */
	private boolean isRoleTaken(ReferenceSlot referenceSlot, PrmClass owner, String name) {
		for (ReferenceSlot slot : referenceSlots) {
			if (slot != referenceSlot && (slot.getParent() == owner && slot.getParentToChildName().equals(name)
					|| slot.getChild() == owner && slot.getChildToParentName().equals(name))) {
				return true;
			}
		}
		return false;
	}

	public PrmClass clonePrmClass(PrmClass prmClass) throws FaultyPostconditionException,
			FaultyPreconditionException, InCompatibleException, InvalidInputException {
		if (!prmClasses.contains(prmClass)) {
			throw new FaultyPreconditionException("The class to clone is not in this model");
		}
		// Fresh ids continue from lastId: with lastId 7, a class with two attributes clones to id
		// 8 with attributes 9 and 10. The clone is returned without being added to prmClasses, and
		// no slots are copied.
		PrmClass clone = new PrmClass(++lastId, prmClass.getName());
		for (Attribute attribute : prmClass.getAttributes()) {
			clone.getAttributes().add(new Attribute(++lastId, attribute.getName()));
		}
		return clone;
	}

	public void saveEcoreModel(String path, boolean option) throws InCompatibleException {
		EcoreFactory factory = EcoreFactory.eINSTANCE;
		EPackage ePackage = factory.createEPackage();
		String name = new File(path).getName();
		// Package name, prefix and namespace URI all use the last path segment. For example, path
		// out/shop gives the name shop and the file out/shop.ecore.
		ePackage.setName(name);
		ePackage.setNsPrefix(name);
		ePackage.setNsURI(name);
		HashMap<PrmClass, EClass> eClasses = new HashMap<PrmClass, EClass>();
		for (PrmClass prmClass : prmClasses) {
			EClass eClass = factory.createEClass();
			eClass.setName(prmClass.getName());
			for (Attribute attribute : prmClass.getAttributes()) {
				// Each attribute becomes a single-valued EString.
				addFeature(eClass, factory.createEAttribute(), attribute.getName(), EcorePackage.Literals.ESTRING, 1);
			}
			ePackage.getEClassifiers().add(eClass);
			eClasses.put(prmClass, eClass);
		}
		for (ReferenceSlot slot : referenceSlots) {
			EReference toChild = factory.createEReference();
			EReference toParent = factory.createEReference();
			// The two references of a slot are made each other's opposite, forming one
			// bidirectional Ecore association.
			toChild.setEOpposite(toParent);
			toParent.setEOpposite(toChild);
			// ONE gives an upper bound of 1; MANY gives unbounded (-1).
			addFeature(eClasses.get(slot.getParent()), toChild, slot.getParentToChildName(), eClasses.get(slot.getChild()),
					slot.getParentToChildMultiplicity() == Multiplicity.ONE ? 1 : ETypedElement.UNBOUNDED_MULTIPLICITY);
			addFeature(eClasses.get(slot.getChild()), toParent, slot.getChildToParentName(), eClasses.get(slot.getParent()),
					slot.getChildToParentMultiplicity() == Multiplicity.ONE ? 1 : ETypedElement.UNBOUNDED_MULTIPLICITY);
		}
		// Validation runs before anything is written. On an error, only the first child
		// diagnostic's message is reported.
		Diagnostic diagnostic = Diagnostician.INSTANCE.validate(ePackage);
		if (diagnostic.getSeverity() == Diagnostic.ERROR) {
			throw new InCompatibleException(diagnostic.getChildren().get(0).getMessage());
		}
		Resource resource = new EcoreResourceFactoryImpl().createResource(URI.createFileURI(new File(path + ".ecore").getAbsolutePath()));
		resource.getContents().add(ePackage);
		try {
			// Null means default save options. An IOException is rethrown as
			// InCompatibleException.
			resource.save(null);
		} catch (IOException e) {
			throw new InCompatibleException(e.getMessage());
		}
	}

	private static void addFeature(EClass owner, EStructuralFeature feature, String name, EClassifier type, int upperBound) {
		feature.setName(name);
		feature.setEType(type);
		feature.setUpperBound(upperBound);
		owner.getEStructuralFeatures().add(feature);
	}
}
