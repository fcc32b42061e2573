import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the overlay helper the app pushes as overlays/helper.jar and runs with app_process
 * (VolumePanelSuppressor, OverlayRecoveryService): on a TV it turns a values file into a fabricated
 * runtime-resource overlay through the platform's hidden OverlayManager API. This one keeps each
 * registered overlay as a file under java.io.tmpdir/pelvalor-fabricated-overlays and answers in the
 * format the app parses:
 * <pre>
 *   register OWNER NAME TARGET CONFIG FILE  -> PELVALOR_OVERLAY_RESULT OWNER:NAME applied=N skipped=M
 *   unregister OWNER NAME TARGET            -> PELVALOR_OVERLAY_RESULT OWNER:NAME removed=true|false
 * </pre>
 * Simple values and strings can be fabricated and count as applied; arrays, plurals, styles and
 * unnamed entries are skipped. Exit status 0 on success, 1 on a bad command or unreadable file.
 */
public final class PelvalorFabricatedOverlay {
    private static final String RESULT = "PELVALOR_OVERLAY_RESULT ";

    public static void main(String[] args) {
        System.exit(run(args));
    }

    static int run(String[] args) {
        try {
            File dir = new File(System.getProperty("java.io.tmpdir"), "pelvalor-fabricated-overlays");
            if (args.length == 6 && "register".equals(args[0])) {
                int applied = 0, skipped = 0;
                StringBuilder entries = new StringBuilder();
                NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new File(args[5])).getDocumentElement().getChildNodes();
                for (int i = 0; i < nodes.getLength(); i++) {
                    Node node = nodes.item(i);
                    if (node.getNodeType() != Node.ELEMENT_NODE) continue;
                    Element entry = (Element) node;
                    String type = "item".equals(entry.getTagName()) ? entry.getAttribute("type") : entry.getTagName();
                    if (entry.getAttribute("name").isEmpty()
                            || !type.matches("color|bool|integer|dimen|fraction|string")) { skipped++; continue; }
                    applied++;
                    entries.append(type).append('/').append(entry.getAttribute("name")).append('=')
                            .append(entry.getTextContent().trim()).append('\n');
                }
                dir.mkdirs();
                try (FileOutputStream out = new FileOutputStream(new File(dir, args[1] + ":" + args[2]))) {
                    out.write(("target=" + args[3] + "\nconfig=" + args[4] + "\n" + entries)
                            .getBytes(StandardCharsets.UTF_8));
                }
                System.out.println(RESULT + args[1] + ":" + args[2] + " applied=" + applied + " skipped=" + skipped);
                return 0;
            }
            if (args.length == 4 && "unregister".equals(args[0])) {
                boolean removed = new File(dir, args[1] + ":" + args[2]).delete();
                System.out.println(RESULT + args[1] + ":" + args[2] + " removed=" + removed);
                return 0;
            }
            System.err.println("usage: register OWNER NAME TARGET CONFIG FILE | unregister OWNER NAME TARGET");
        } catch (Exception e) {
            System.err.println(e);
        }
        return 1;
    }
}
