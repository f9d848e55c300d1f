// Stand-in for the app's backend and CDN, written from the app's callers (LoadGameAssetsUseCase,
// CategoryIconCache, UrlTileProvider, InfoPanel): the CDN half of BackendServer. It serves the
// tiles named by the tile sets' patterns, the marker sprite PNG and its JSON, icons.zip, single
// category icons and the media images of the game data, all drawn here as solid-colour PNGs.
package stubs.backend;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.URI;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import java.util.regex.*;
import java.util.zip.*;
import javax.imageio.ImageIO;

import static stubs.backend.BackendServer.list;
import static stubs.backend.BackendServer.num;
import static stubs.backend.BackendServer.obj;

final class BackendCdn {
    record Asset(String contentType, byte[] body) {}

    private record TileRoute(String key, Pattern path, int rgb, int minZoom, int maxZoom) {}

    /** Tile colours, one per map (by its position in the game data); further tile sets are darker. */
    private static final int[] MAP_COLOURS = {0xD6C4A0, 0x78AA96, 0x9C8FB8, 0xC08A6A};
    private static final int ICON = 32;

    private final List<TileRoute> tiles = new ArrayList<>();
    /** Category icon names, plus "other", the app's fallback icon. */
    private final Set<String> icons = new TreeSet<>(Set.of("other"));
    private final Set<String> mediaPaths;
    private final String spritePath, spriteJsonPath, iconsZipPath, iconDirPath;
    private final BackendServer server;
    private final Map<String, byte[]> cache = new ConcurrentHashMap<>();

    BackendCdn(BackendServer server, Map<String, Object> game, Set<String> icons, Set<String> mediaPaths) {
        this.server = server;
        this.icons.addAll(icons);
        this.mediaPaths = mediaPaths;
        Map<String, Object> config = obj(game.get("config"));
        String cdn = pathOf((String) config.get("cdn_url"));
        // LoadGameAssetsUseCase loads assetsUrl + marker_sprite_url and the same with .json for .png.
        String sprite = (String) config.get("marker_sprite_url");
        spritePath = sprite.startsWith("http") ? pathOf(sprite) : cdn + sprite.split("\\?")[0];
        spriteJsonPath = spritePath.replace(".png", ".json");
        iconsZipPath = cdn + "/images/games/" + num(game.get("id")) + "/icons.zip";
        iconDirPath = cdn + "/images/games/" + num(game.get("id")) + "/icons/";
        List<Object> maps = list(game.get("maps"));
        for (int i = 0; i < maps.size(); i++) {
            List<Object> sets = list(obj(obj(maps.get(i)).get("config")).get("tile_sets"));
            for (int j = 0; j < sets.size(); j++) {
                Map<String, Object> set = obj(sets.get(j));
                double shade = Math.pow(0.45, j);
                int rgb = MAP_COLOURS[i % MAP_COLOURS.length];
                rgb = (int) ((rgb >> 16) * shade) << 16 | (int) ((rgb >> 8 & 0xFF) * shade) << 8 | (int) ((rgb & 0xFF) * shade);
                tiles.add(new TileRoute("tile/" + i + "/" + j, tileRegex((String) set.get("pattern")), rgb,
                        num(set.get("min_zoom")), num(set.get("max_zoom"))));
            }
        }
    }

    /** The file at this request path, or null when there is none. */
    Asset serve(String path) {
        for (TileRoute route : tiles) {
            Matcher m = route.path.matcher(path);
            if (!m.find()) continue;
            int z = Integer.parseInt(m.group("z"));
            long x = Long.parseLong(m.group("x")), y = Long.parseLong(m.group("y")), side = 1L << Math.min(z, 40);
            if (z < route.minZoom || z > route.maxZoom || x >= side || y >= side) return null;
            return png(route.key, () -> solidPng(256, 256, route.rgb));
        }
        if (path.equals(spritePath)) return png("sprite", this::sprite);
        if (path.equals(spriteJsonPath)) {
            Map<String, Object> frames = new LinkedHashMap<>();
            int x = 0;
            for (String icon : icons) {
                frames.put(icon, BackendServer.map("width", ICON, "height", ICON, "x", x, "y", 0, "pixelRatio", 1));
                x += ICON;
            }
            return new Asset("application/json; charset=utf-8", server.toJsonBytes(frames));
        }
        if (path.equals(iconsZipPath)) return new Asset("application/zip", cache.computeIfAbsent("zip", k -> iconsZip()));
        if (path.startsWith(iconDirPath) && path.endsWith(".png")) {
            String name = path.substring(iconDirPath.length(), path.length() - 4);
            return icons.contains(name) ? png("icon/" + name, () -> solidPng(ICON, ICON, colour(name))) : null;
        }
        return mediaPaths.contains(path) ? png(path, () -> solidPng(480, 270, colour(path))) : null;
    }

    private Asset png(String key, Supplier<byte[]> maker) {
        return new Asset("image/png", cache.computeIfAbsent(key, k -> maker.get()));
    }

    /** All icons side by side, in the order of the sprite JSON. */
    private byte[] sprite() {
        BufferedImage image = new BufferedImage(ICON * icons.size(), ICON, BufferedImage.TYPE_INT_ARGB);
        int x = 0;
        for (String icon : icons) {
            fill(image, x, ICON, ICON, colour(icon));
            x += ICON;
        }
        return encode(image);
    }

    /** One "{icon}.png" per icon at the top of the zip, as the app unpacks it into markers/{hash}/icons/. */
    private byte[] iconsZip() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String icon : icons) {
                zip.putNextEntry(new ZipEntry(icon + ".png"));
                zip.write(solidPng(ICON, ICON, colour(icon)));
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    /** A pattern like "/tiles/1/dark/{z}/{x}/{y}.png" as a regex for the end of a request path. */
    private static Pattern tileRegex(String pattern) {
        String path = pattern.startsWith("http") ? pathOf(pattern) : pattern.split("\\?")[0];
        StringBuilder regex = new StringBuilder();
        Matcher m = Pattern.compile("\\{([zxy])}").matcher(path);
        int last = 0;
        while (m.find()) {
            regex.append(Pattern.quote(path.substring(last, m.start()))).append("(?<").append(m.group(1)).append(">\\d{1,9})");
            last = m.end();
        }
        return Pattern.compile(regex.append(Pattern.quote(path.substring(last))).append('$').toString());
    }

    private static String pathOf(String url) {
        String path = URI.create(url).getPath();
        return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    private static int colour(String name) {
        return Color.HSBtoRGB((name.hashCode() & 0x3FF) / 1024f, 0.65f, 0.85f) & 0xFFFFFF;
    }

    private static byte[] solidPng(int width, int height, int rgb) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        fill(image, 0, width, height, rgb);
        return encode(image);
    }

    private static void fill(BufferedImage image, int x, int width, int height, int rgb) {
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, 0xFF000000 | rgb);
        image.setRGB(x, 0, width, height, pixels, 0, width);
    }

    private static byte[] encode(BufferedImage image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
