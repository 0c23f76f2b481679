// Stands in for the content the app's remote server holds: draws the placeholder images and
// (re)creates one AppXML row per request code, each with its JSON file and a change tag.
const fs = require('fs');
const path = require('path');
const zlib = require('zlib');
const crypto = require('crypto');
const config = require('./config');

const IMAGES = `${config.baseURL}/images/`;
const STORE = 'market://details?id=';
const OWN_PACKAGE = 'com.telrania.treepiccollagemaker';
const BACKGROUND_CODES = [299, 300, 305, 306, 298, 565, 571, 569, 570, 563, 564, 566, 575];
const PALETTE = [[229, 57, 53], [67, 160, 71], [30, 136, 229], [253, 216, 53],
  [142, 36, 170], [251, 140, 0], [0, 137, 123], [216, 27, 96]];

// Every image a JSON entry names, by folder and file name: [size, shape, colour].
const images = new Map();
function pic(dir, name, size, shape) {
  const key = `${dir}/${name}`;
  if (!images.has(key)) images.set(key, [size, shape, PALETTE[images.size % PALETTE.length]]);
  return name;
}

function apps(kind, count, withOwn) {
  const list = [];
  for (let i = 1; i <= count; i++) {
    list.push({ name: `Sample ${kind} app ${i}`, icon: pic('icons', `${kind}_${i}.png`, 96, 'square'),
      appId: `com.example.${kind}${i}` });
  }
  // The app's own entry, which the more-apps lists leave out.
  if (withOwn) list.splice(1, 0, { name: 'Tree Pic Collage Maker', icon: pic('icons', 'own.png', 96, 'square'),
    appId: OWN_PACKAGE });
  return list;
}

// Photo slots as [x, y, width, height] in 612-px frame units; the app adds 30 px to each slot.
const LAYOUTS = [
  [[156, 156, 270, 270]],
  [[40, 150, 250, 250], [322, 150, 250, 250]],
  [[40, 40, 250, 250], [322, 40, 250, 250], [40, 322, 250, 250], [322, 322, 250, 250]],
];
function frames(kind, layouts) {
  return {
    imageUrl: `${IMAGES}frames/`,
    templates: layouts.map((slots, i) => ({
      foreground: pic('frames', `${kind}_${i + 1}.png`, 612, 'ring'),
      thumbnail: pic('frames', `${kind}_${i + 1}_thumb.png`, 120, 'square'),
      subFrames: slots.map(([x, y, width, height]) => ({ x, y, width, height })),
    })),
  };
}

function items(dir, prefix, count, size, shape) {
  const list = [];
  for (let i = 1; i <= count; i++) list.push({ image: pic(dir, `${prefix}_${i}.png`, size, shape) });
  return list;
}

function categories(dir, key, names, firstId) {
  const rows = {};
  const list = names.map((name, i) => {
    const id = firstId + i;
    rows[id] = { imageUrl: `${IMAGES}${dir}/`, [key]: items(dir, `${key}_${id}`, 3, 160, 'circle') };
    return { id: String(id), name, image: pic(dir, `cat_${id}.png`, 96, 'circle') };
  });
  return [{ imageUrl: `${IMAGES}${dir}/`, categories: list }, rows];
}

const content = {
  580: { iconUrl: `${IMAGES}icons/`, appUrl: STORE, promoAds2: apps('promo', 3, false) },
  1400: { iconUrl: `${IMAGES}icons/`, appUrl: STORE, promoAds: apps('more', 4, true) },
  1401: { iconUrl: `${IMAGES}icons/`, appUrl: STORE, promoAds: apps('exit', 3, true) },
  1402: { iconUrl: `${IMAGES}icons/`, appUrl: STORE, promoAds: apps('final', 3, true) },
  1399: frames('tree', [LAYOUTS[0], LAYOUTS[1], LAYOUTS[2]]),
  1398: frames('love', [LAYOUTS[1], LAYOUTS[0]]),
  294: { imageUrl: `${IMAGES}borders/`, borders: items('borders', 'border', 3, 512, 'ring') },
  295: { imageUrl: `${IMAGES}bokeh/`, bokeh: items('bokeh', 'bokeh', 3, 256, 'circle') },
  296: { imageUrl: `${IMAGES}lighting/`, lighting: items('lighting', 'lighting', 3, 256, 'circle') },
};
const [stickers, stickerRows] = categories('stickers', 'stickers', ['Hearts', 'Stars', 'Smiles'], 2011);
const [overlays, overlayRows] = categories('overlays', 'overlays', ['Glow', 'Haze'], 2701);
Object.assign(content, { 201: stickers, 270: overlays }, stickerRows, overlayRows);
for (const code of BACKGROUND_CODES) {
  content[code] = { imageurl: `${IMAGES}backgrounds/`, backgrounds: items('backgrounds', `bg_${code}`, 2, 256, 'square') };
}

// A PNG of one solid shape: a filled square, a circle or a square ring on transparent ground.
const CRC_TABLE = Array.from({ length: 256 }, (_, n) => {
  let c = n;
  for (let k = 0; k < 8; k++) c = c & 1 ? 0xedb88320 ^ (c >>> 1) : c >>> 1;
  return c >>> 0;
});
function crc32(buf) {
  let c = 0xffffffff;
  for (const b of buf) c = CRC_TABLE[(c ^ b) & 0xff] ^ (c >>> 8);
  return (c ^ 0xffffffff) >>> 0;
}
function chunk(type, data) {
  const len = Buffer.alloc(4);
  len.writeUInt32BE(data.length);
  const body = Buffer.concat([Buffer.from(type, 'ascii'), data]);
  const crc = Buffer.alloc(4);
  crc.writeUInt32BE(crc32(body));
  return Buffer.concat([len, body, crc]);
}
function png(size, shape, [r, g, b]) {
  const half = size / 2;
  const edge = Math.max(2, Math.round(size / 10));
  const raw = Buffer.alloc((size * 4 + 1) * size);
  for (let y = 0; y < size; y++) {
    const row = y * (size * 4 + 1);
    for (let x = 0; x < size; x++) {
      let inside = true;
      if (shape === 'circle') inside = (x + 0.5 - half) ** 2 + (y + 0.5 - half) ** 2 <= half * half;
      if (shape === 'ring') inside = x < edge || y < edge || x >= size - edge || y >= size - edge;
      if (inside) raw.set([r, g, b, 255], row + 1 + x * 4);
    }
  }
  const ihdr = Buffer.alloc(13);
  ihdr.writeUInt32BE(size, 0);
  ihdr.writeUInt32BE(size, 4);
  ihdr.set([8, 6, 0, 0, 0], 8);
  return Buffer.concat([Buffer.from([137, 80, 78, 71, 13, 10, 26, 10]), chunk('IHDR', ihdr),
    chunk('IDAT', zlib.deflateSync(raw)), chunk('IEND', Buffer.alloc(0))]);
}

async function api(method, route, body, contentType = 'application/json') {
  const res = await fetch(`${config.serverURL}${route}`, {
    method,
    headers: { 'X-Parse-Application-Id': config.appId, 'X-Parse-Master-Key': config.masterKey,
      'Content-Type': contentType },
    body,
  });
  const text = await res.text();
  if (!res.ok) throw new Error(`${method} ${route}: ${res.status} ${text}`);
  return text ? JSON.parse(text) : {};
}

async function main() {
  const imageDir = path.join(config.dataDir, 'images');
  fs.rmSync(imageDir, { recursive: true, force: true });
  for (const [key, [size, shape, colour]] of images) {
    fs.mkdirSync(path.dirname(path.join(imageDir, key)), { recursive: true });
    fs.writeFileSync(path.join(imageDir, key), png(size, shape, colour));
  }

  const old = await api('GET', '/classes/AppXML?limit=1000');
  for (const row of old.results) await api('DELETE', `/classes/AppXML/${row.objectId}`);
  // The files folder holds only AppXML's JSON files (index.js's FSFilesAdapter).
  fs.rmSync(path.join(config.dataDir, 'files', config.appId), { recursive: true, force: true });

  for (const code of Object.keys(content).map(Number).sort((a, b) => a - b)) {
    const json = JSON.stringify(content[code]);
    const file = await api('POST', `/files/content_${code}.json`, json);
    await api('POST', '/classes/AppXML', JSON.stringify({
      refCode: code,
      jsonFile: { __type: 'File', name: file.name },
      // The tag follows the content, so an unchanged file keeps its tag across restarts.
      jsonChangeTag: crypto.createHash('sha1').update(json).digest('hex').slice(0, 12),
    }));
  }
  console.log(`seeded ${Object.keys(content).length} AppXML rows and ${images.size} images`);
}

main().catch((e) => {
  console.error(e);
  process.exit(1);
});
