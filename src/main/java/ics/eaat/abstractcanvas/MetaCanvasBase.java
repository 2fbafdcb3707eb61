/*
 * Draws PrmClass boxes with draw2d inside a FigureCanvas and keeps their layout in the canvas XML.
 * When the input asks for it, init loads bounds, the two display flags and per-class visible
 * attributes from the descriptor. synchronize writes the same attributes back, so the two must
 * stay in step. Every setter updates state and then calls refreshFilters. refreshFilters throws
 * away the whole figure tree and rebuilds it from objects, then adds a connection for each
 * reference slot whose two classes are both on this canvas. It does nothing until
 * createPartControl has made the contents figure.
 */
package ics.eaat.abstractcanvas;

import static ics.eaat.abstractmodeller.utilities.XmlUtility.*;

import ics.eaat.abstractmodeller.model.*;
import ics.eaat.abstractmodeller.utilities.*;

import java.util.*;

import org.eclipse.draw2d.*;
import org.eclipse.draw2d.geometry.*;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.*;
import org.w3c.dom.*;

public abstract class MetaCanvasBase extends CanvasBase<PrmClass> {

	/** A class that is not listed shows all its attributes. */
	private final HashMap<PrmClass, List<Attribute>> visibleAttributes = new HashMap<PrmClass, List<Attribute>>();
	private boolean classConnectionVisible = true;
	private boolean classAttributesVisible = true;
	private FigureCanvas canvas;
	private Figure contents;

	@Override
	public Class<PrmClass> getType() {
		return PrmClass.class;
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) {
		super.init(site, input);
		// The input must be a DefaultEditorInput or a subclass such as TemplateEditorInput; any
		// other input fails this cast.
		DefaultEditorInput editorInput = (DefaultEditorInput) input;
		if (editorInput.isLoadFromDescriptor()) {
			Element root = editorInput.getXmlDescriptor().getElement();
			// A missing attribute is not equal to "false", so both flags default to shown.
			classConnectionVisible = !root.getAttribute("connections").equals("false");
			classAttributesVisible = !root.getAttribute("attributes").equals("false");
			for (Element element : XmlUtility.elements(root, "class")) {
				// Classes whose id is no longer in the model are skipped, so their layout is
				// dropped at the next synchronize.
				PrmClass prmClass = Prm.getPrm().getPrmClassById(XmlUtility.id(element));
				if (prmClass != null) {
					// number throws NumberFormatException when a bound is absent or not an
					// integer. Width and height can legitimately be -1: refreshFilters sizes a
					// copy, so the size-to-fit marker from addObject is what gets saved.
					objects.put(prmClass, new Rectangle(number(element, "x"), number(element, "y"),
							number(element, "width"), number(element, "height")));
					if (element.hasAttribute("attributes")) {
						// Keeps the class's own attribute order and drops ids that match no
						// attribute. An empty list hides every attribute, which is not the same as
						// having no entry.
						List<Long> shown = XmlUtility.ids(element.getAttribute("attributes"));
						visibleAttributes.put(prmClass,
								prmClass.getAttributes().stream().filter(a -> shown.contains(a.getId())).toList());
					}
				}
			}
		}
	}

	private static int number(Element element, String name) {
		return Integer.parseInt(element.getAttribute(name));
	}

	@Override
	public void synchronize(XmlCanvasDescriptor descriptor) {
		Element root = descriptor.getElement();
		// Removes every child element of root but keeps its attributes (name, editor,
		// loadOnStart), so each call replaces the class list instead of appending to it.
		root.setTextContent("");
		root.setAttribute("connections", String.valueOf(classConnectionVisible));
		root.setAttribute("attributes", String.valueOf(classAttributesVisible));
		for (Map.Entry<PrmClass, Rectangle> object : objects.entrySet()) {
			Rectangle bounds = object.getValue();
			Element element = add(root, "class", "id", object.getKey().getId(), "x", bounds.x, "y", bounds.y,
					"width", bounds.width, "height", bounds.height);
			// Only classes with an explicit selection get an attributes list. Classes without one
			// are read back as showing all their attributes.
			List<Attribute> shown = visibleAttributes.get(object.getKey());
			if (shown != null) {
				element.setAttribute("attributes", XmlUtility.ids(shown.stream().map(Attribute::getId).toList()));
			}
		}
	}

	@Override
	public void createPartControl(Composite parent) {
		canvas = new FigureCanvas(parent);
		contents = new Figure();
		contents.setLayoutManager(new XYLayout());
		canvas.setContents(contents);
		// The contents figure exists only from this point. Setter calls made earlier returned from
		// refreshFilters at once.
		refreshFilters();
	}

	@Override
	public void setFocus() {
		// Needs createPartControl to have run first.
		canvas.setFocus();
	}

	public void setVisibleAttributeForPrmClass(PrmClass prmClass, List<Attribute> attributes) {
		visibleAttributes.put(prmClass, attributes);
		refreshFilters();
	}

	public void setClassConnectionVisible(boolean visible) {
		classConnectionVisible = visible;
		refreshFilters();
	}

	public void setClassAttributesVisible(boolean visible) {
		classAttributesVisible = visible;
		refreshFilters();
	}

	public void refreshSelfReferences() {
		refreshFilters();
	}

	@Override
	public void refreshFilters() {
		if (contents == null) {
			return;
		}
		// Each call starts from empty contents; no figure is updated in place.
		contents.removeAll();
		HashMap<PrmClass, IFigure> boxes = new HashMap<PrmClass, IFigure>();
		for (Map.Entry<PrmClass, Rectangle> object : objects.entrySet()) {
			PrmClass prmClass = object.getKey();
			Figure box = new Figure();
			box.setBorder(new LineBorder());
			box.setLayoutManager(new ToolbarLayout());
			box.add(new Label(prmClass.getName()));
			if (classAttributesVisible) {
				// Falls back to all of the class's attributes when it has no entry.
				for (Attribute attribute : visibleAttributes.getOrDefault(prmClass, prmClass.getAttributes())) {
					box.add(new Label(attribute.getName()));
				}
			}
			contents.add(box);
			// Works on a copy so the stored bounds keep their -1 markers. For example, stored (10,
			// 20, -1, -1) and a preferred size of 80 by 40 give a box laid out at (10, 20, 80,
			// 40).
			Rectangle bounds = object.getValue().getCopy();
			Dimension size = box.getPreferredSize();
			bounds.width = bounds.width < 0 ? size.width : bounds.width;
			bounds.height = bounds.height < 0 ? size.height : bounds.height;
			contents.setConstraint(box, bounds);
			// Setting the bounds directly, and not only the layout constraint, makes getBounds
			// correct before layout runs. The self-loop bendpoints below read those bounds.
			box.setBounds(bounds);
			boxes.put(prmClass, box);
		}
		if (!classConnectionVisible) {
			return;
		}
		// Slots with either end missing from this canvas are skipped.
		for (ReferenceSlot slot : Prm.getPrm().getReferenceSlots()) {
			IFigure parent = boxes.get(slot.getParent());
			IFigure child = boxes.get(slot.getChild());
			if (parent != null && child != null) {
				PolylineConnection connection = new PolylineConnection();
				connection.setSourceAnchor(new ChopboxAnchor(parent));
				connection.setTargetAnchor(new ChopboxAnchor(child));
				// The reference label goes at the midpoint. The child-to-parent name goes at the
				// source end, by the parent box, and the parent-to-child name at the target end,
				// by the child box.
				connection.add(new Label(slot.getReferenceLabel()), new MidpointLocator(connection, 0));
				connection.add(new Label(slot.getChildToParentName()), new ConnectionEndpointLocator(connection, false));
				connection.add(new Label(slot.getParentToChildName()), new ConnectionEndpointLocator(connection, true));
				// Both anchors are on one box, so a straight line would have no length; the
				// connection is routed as a loop to the right instead. For a box at (10, 20, 100,
				// 50) the bendpoints are (140, 25), (140, 90) and (100, 90).
				if (parent == child) {
					Rectangle box = parent.getBounds();
					connection.setConnectionRouter(new BendpointConnectionRouter());
					connection.setRoutingConstraint(List.of(new AbsoluteBendpoint(box.right() + 30, box.y + 5),
							new AbsoluteBendpoint(box.right() + 30, box.bottom() + 20),
							new AbsoluteBendpoint(box.right() - 10, box.bottom() + 20)));
				}
				contents.add(connection);
			}
		}
	}
}
