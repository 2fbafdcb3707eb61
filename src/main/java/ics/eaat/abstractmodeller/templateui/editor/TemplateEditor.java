/*
 * A MetaCanvasBase editor that adds no behavior of its own.
 */
package ics.eaat.abstractmodeller.templateui.editor;

import ics.eaat.abstractcanvas.*;

public class TemplateEditor extends MetaCanvasBase {
}
