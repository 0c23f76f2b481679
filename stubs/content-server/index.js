// Stands in for the app's remote content server: Parse Server (class AppXML and its JSON files)
// on PostgreSQL, plus the placeholder images the JSON names, all on loopback.
const path = require('path');
const fs = require('fs');
const config = require('./config');
const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

// FSFilesAdapter keeps files under ./files relative to the working directory.
fs.mkdirSync(config.dataDir, { recursive: true });
process.chdir(config.dataDir);

async function main() {
  const server = new ParseServer({
    appId: config.appId,
    clientKey: config.clientKey,
    masterKey: config.masterKey,
    databaseURI: config.databaseURI,
    serverURL: config.serverURL,
    publicServerURL: config.serverURL,
    filesAdapter: new FSFilesAdapter({ filesSubDirectory: config.appId }),
    logsFolder: config.logsFolder,
  });
  await server.start();

  const app = express();
  app.use(config.mount, server.app);
  app.use('/images', express.static(path.join(config.dataDir, 'images')));
  app.listen(config.port, config.host, () => {
    console.log(`content server on ${config.serverURL}`);
  });
}

main().catch((e) => {
  console.error(e);
  process.exit(1);
});
