// Stands in for the settings of the app's remote content server: one place for the address,
// keys and folders that index.js (the server) and seed.js (the sample content) share.
const path = require('path');

const host = '127.0.0.1';
const port = 1337;
const pgPort = process.env.CONTENT_PG_PORT || 5433;
const dbPassword = process.env.CONTENT_DB_PASSWORD || 'treepiccollagemaker-db';
const dataDir = process.env.CONTENT_DATA_DIR || path.join(__dirname, '.data');
const logsFolder = path.join(dataDir, 'logs');
// parse-server opens its logs when it is loaded, in ./logs of the working folder unless this says where.
process.env.PARSE_SERVER_LOGS_FOLDER = logsFolder;

module.exports = {
  host,
  port,
  baseURL: `http://${host}:${port}`,
  mount: '/parse',
  serverURL: `http://${host}:${port}/parse`,
  appId: 'treepiccollagemaker',
  clientKey: 'treepiccollagemaker-client',
  masterKey: process.env.CONTENT_MASTER_KEY || 'treepiccollagemaker-master-local',
  databaseURI: `postgres://parse:${encodeURIComponent(dbPassword)}@${host}:${pgPort}/parse`,
  dataDir,
  logsFolder,
};
