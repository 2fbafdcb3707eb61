/*
 * Pairs an open canvas editor with the descriptor it saves into. The canvas reference is dropped
 * on dispose and can be restored later, while the descriptor stays fixed. synchronize therefore
 * needs a live canvas.
 */
package ics.eaat.abstractcanvas;

public class CanvasView {

	private CanvasBase canvasBase;
	private final XmlCanvasDescriptor xmlDescriptor;

	public CanvasView(CanvasBase canvasBase, XmlCanvasDescriptor xmlDescriptor) {
		this.canvasBase = canvasBase;
		this.xmlDescriptor = xmlDescriptor;
	}

	public CanvasBase getCanvasBase() {
		return canvasBase;
	}

	public XmlCanvasDescriptor getXmlDescriptor() {
		return xmlDescriptor;
	}

	public String getName() {
		return xmlDescriptor.getName();
	}

	public void synchronize(boolean loadOnStart) {
		xmlDescriptor.setLoadOnStartRequired(loadOnStart);
		canvasBase.synchronize(xmlDescriptor);
	}

	public void restoreCanvasBase(CanvasBase canvasBase) {
		this.canvasBase = canvasBase;
	}

	public void setCanvasBaseDisposed() {
		canvasBase = null;
	}
}
