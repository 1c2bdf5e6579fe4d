/*
 * Marker type for parsed server data that ConnectionManager caches and hands to connections.
 */
package net.vallara.service;

interface ServerResponse {
}
