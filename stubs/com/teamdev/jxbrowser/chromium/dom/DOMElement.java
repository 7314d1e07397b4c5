// Stand-in for the Chromium engine library, which no registry serves here: an element of the page as jsoup parsed it; nothing changes the page, so no event listener is fired.
package com.teamdev.jxbrowser.chromium.dom;

import com.teamdev.jxbrowser.chromium.XPathResult;
import com.teamdev.jxbrowser.chromium.XPathResultType;
import com.teamdev.jxbrowser.chromium.dom.events.DOMEventListener;
import com.teamdev.jxbrowser.chromium.dom.events.DOMEventType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;

public class DOMElement extends DOMNode implements SearchContext {
    private final Element element;
    private final List<DOMEventListener> listeners = new CopyOnWriteArrayList<>();

    DOMElement(Element element) {
        super(element);
        this.element = element;
    }

    @Override
    public DOMElement findElement(By by) {
        List<DOMElement> found = findElements(by);
        return found.isEmpty() ? null : found.get(0);
    }

    @Override
    public List<DOMElement> findElements(By by) {
        return by.find(element).stream().map(DOMElement::new).collect(Collectors.toList());
    }

    @Override
    public XPathResult evaluate(String expression, XPathResultType type) {
        List<Node> nodes = element.selectXpath(expression, Node.class);
        return new XPathResult(nodes.isEmpty() ? null : DOMNode.of(nodes.get(0)));
    }

    /**
     * The type and useCapture arguments are ignored: the listener is kept for no event type,
     * whereas DOM registers it per type; removal goes by listener alone.
     */
    public void addEventListener(DOMEventType type, DOMEventListener listener, boolean useCapture) {
        listeners.add(listener);
    }

    public void removeEventListener(DOMEventType type, DOMEventListener listener, boolean useCapture) {
        listeners.remove(listener);
    }
}
