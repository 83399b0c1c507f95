#!/usr/bin/env python3
# Stand-in for the key server (key gateway) that KeyServerOperation calls at POST /ccm/gateway.
# Usage: python3 stubs/keyserver.py PORT   (listens on 127.0.0.1, plain HTTP)
# It echoes the access point and joining device ids and derives the device key from the nonces.
import hashlib
import json
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer


class Handler(BaseHTTPRequestHandler):
    def read_body(self):
        if self.headers.get('Transfer-Encoding', '').lower() != 'chunked':
            return self.rfile.read(int(self.headers.get('Content-Length', 0)))
        body = b''
        while True:
            size = int(self.rfile.readline().split(b';')[0], 16)
            body += self.rfile.read(size)
            self.rfile.readline()
            if size == 0:
                return body

    def do_POST(self):
        if self.path != '/ccm/gateway':
            self.send_error(404)
            return
        req = json.loads(self.read_body())
        print('key server call:', json.dumps(req), flush=True)
        nonces = bytes.fromhex(req['accessPointNonce']) + bytes.fromhex(req['joiningDeviceNonce'])
        reply = {
            'accessPointID': req['accessPointID'],
            'joiningDeviceID': req['joiningDeviceID'],
            'protocolVersion': req['protocolVersion'],
            'deviceKey': hashlib.sha256(nonces).hexdigest()[:32].upper(),
        }
        data = json.dumps(reply).encode()
        self.send_response(200)
        self.send_header('Content-Type', 'application/json')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == '__main__':
    port = int(sys.argv[1])
    print('key server stand-in on 127.0.0.1:%d' % port, flush=True)
    HTTPServer(('127.0.0.1', port), Handler).serve_forever()
