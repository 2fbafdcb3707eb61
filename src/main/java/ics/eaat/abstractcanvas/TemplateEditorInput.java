/*
 * Editor input for a MetaTemplate. It reuses the descriptor handling of DefaultEditorInput but
 * takes its name, and so the editor's part name and tooltip, from the template.
 */
package ics.eaat.abstractcanvas;

import ics.eaat.abstractmodeller.model.*;

public class TemplateEditorInput extends DefaultEditorInput {

	private final MetaTemplate template;

	public TemplateEditorInput(XmlCanvasDescriptor xmlDescriptor, boolean loadFromDescriptor, boolean option,
			MetaTemplate template) {
		super(xmlDescriptor, loadFromDescriptor);
		this.template = template;
	}

	public MetaTemplate getTemplate() {
		return template;
	}

	@Override
	public String getName() {
		return template.getName();
	}
}
