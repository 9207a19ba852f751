/*
 * Turns a DOM document of shop categories into a list of BeerItem objects and passes that list to
 * an optional listener. run() calls parse(), which goes from the first categories element to its
 * first category. If that category's title text matches, parcingCategory hands each item element
 * to parcingItem, which fills a BeerItem by tag name and calls parcingPackaging for the packagings
 * element. Only items with at least one packaging are kept in beerItemList. That list belongs to
 * the instance and is never cleared, so calling run twice on the same object appends the same
 * items again.
 */
package ua.renlalix.beershop.network.parser;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ua.renlalix.beershop.models.BeerItem;
import ua.renlalix.beershop.models.Packaging;

public class  BeerShopDataParser implements Runnable {

	/**
	 * Index, within the chosen category's children, of the element whose children are the item
	 * elements; index 0 of that same list holds the title checked in parse().
	 */
	public static final int POSITION_CATEGORY_BEER_NODE = 1;
	/**
	 * Index of the category inside the categories element; no other category is ever read.
	 */
	public static final int POSITION_MARKER_BEER_NODE = 0;
	private Document doc;
	private OnParcingFinish onParcingFinish;
	private List<BeerItem> beerItemList = new ArrayList<>();

	public BeerShopDataParser(Document doc) {
        this.doc = doc;

    }
	
	/**
	 * Every lookup here is by child position, so the document must have no whitespace text nodes
	 * between elements, because getChildNodes counts those as children too.
	 */
	public void parse() {

		NodeList nodes = doc.getElementsByTagName("categories");

		// берем только первый узел categories
		Node parentNode = nodes.item(0);
		// получаем узел категории, в котором лежат все итемы
		Node node = parentNode.getChildNodes().item(POSITION_MARKER_BEER_NODE);
		// Items are read only when the title's first text node equals the literal "Пиво";
		// otherwise the list stays empty, and run() still hands that empty list to the listener.
		if (node.getChildNodes().item(0)
				.getFirstChild().getNodeValue().equals("Пиво")) {
			parcingCategory(node.getChildNodes().item(POSITION_CATEGORY_BEER_NODE).getChildNodes());
		}

	}

	private void parcingCategory(NodeList categoryNodeList) {

		for (int i = 0; i < categoryNodeList.getLength(); i++) {
			parcingItem(categoryNodeList.item(i).getChildNodes());
		}

	}

	/**
	 * When a tag appears twice, the later value overwrites the earlier one; id and name_rus take
	 * only the first child node's value, while the other fields use getTextContent, which joins
	 * all descendant text.
	 */
	private void parcingItem(NodeList nodeList) {

		BeerItem beerItem = new BeerItem();

		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);

			if (node.getNodeName().equals("id")) {
				beerItem.setId(clearNode(node).getNodeValue());
			}

			if (node.getNodeName().equals("name_rus")) {

                // For an empty name_rus element, clearNode returns null and getNodeValue throws,
                // so the name falls back to "".
                try {
					beerItem.setNameRus(clearNode(node).getNodeValue());
				}catch (Exception e) {
					e.printStackTrace();
					beerItem.setNameRus("");
				}
			}
			if (node.getNodeName().equals("name_us")) {
                    beerItem.setName(node.getTextContent());
                }

			if (node.getNodeName().equals("img_url")) {
				beerItem.setImgUrl(node.getTextContent());
			}

			if (node.getNodeName().equals("img_big_url")) {
				beerItem.setImgBigUrl(node.getTextContent());
			}

			if (node.getNodeName().equals("container")) {
				beerItem.setInfo(node.getTextContent());
			}

			if (node.getNodeName().equals("country")) {
				beerItem.setCountry(node.getTextContent());
			}

			if (node.getNodeName().equals("packagings")) {
				beerItem.setPackagingList(parcingPackaging(node
						.getChildNodes()));
			}
		}

		// Items with a missing or empty packaging list are dropped.
		if(beerItem.getPackagingList() != null && beerItem.getPackagingList().size() > 0)
		beerItemList.add(beerItem);
	}

	/**
	 * Each child of packagings becomes one Packaging and is added even if it has none of the three
	 * tags, in which case its fields keep their defaults.
	 */
	private List<Packaging> parcingPackaging(NodeList nodeList) {

		List<Packaging> models = new ArrayList<>();
		NodeList nodeListPackaging;
		Packaging packaging;
		Node nodeBuf;

		for (int j = 0; j < nodeList.getLength(); j++) {

			nodeListPackaging = nodeList.item(j).getChildNodes();
			packaging = new Packaging();

			for (int i = 0; i < nodeListPackaging.getLength(); i++) {
				nodeBuf = nodeListPackaging.item(i);

				if (nodeBuf.getNodeName().equals("id")) {
					packaging.setId(clearNode(nodeBuf).getNodeValue());
				}

				if (nodeBuf.getNodeName().equals("price")) {
					packaging.setPrice(clearNode(nodeBuf).getNodeValue());
				}

				if (nodeBuf.getNodeName().equals("volume")) {
					packaging.setVolume(clearNode(nodeBuf).getNodeValue());
				}
			}

			models.add(packaging);
		}

		return models;
	}

	/**
	 * Returns the element's first child, normally the text node with its value, or null when the
	 * element is empty.
	 */
	private Node clearNode(Node node) {
		return node.getFirstChild();
	}

    @Override
    public void run() {
        parse();
        // The listener is called on whatever thread executes run(); nothing here switches to the
        // main thread.
        if(onParcingFinish != null) onParcingFinish.onParsingFinish(beerItemList);
    }

    public void setOnParcingFinish(OnParcingFinish onParcingFinish) {
        this.onParcingFinish = onParcingFinish;
    }

    public interface OnParcingFinish {
        void onParsingFinish(List<BeerItem> beerItems);
    }
}
