#!/usr/bin/env python3
# Stands in for the light bridge behind the ESH bridge: each light (a path such as
# /lights/ESH0000001) keeps the values it is sent as PUT JSON and answers them on GET.
# Usage: python3 stubs/lights.py PORT
import json
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

lights = {}


class Handler(BaseHTTPRequestHandler):
    def do_PUT(self):
        values = json.loads(self.rfile.read(int(self.headers["Content-Length"])))
        lights.setdefault(self.path, {}).update(values)
        print("PUT", self.path, values, flush=True)
        self.answer(200, lights[self.path])

    def do_GET(self):
        print("GET", self.path, flush=True)
        if self.path in lights:
            self.answer(200, lights[self.path])
        else:
            self.answer(404, {"error": "unknown light " + self.path})

    def answer(self, status, body):
        data = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, format, *args):
        pass


server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
print("listening on", server.server_address[1], flush=True)
server.serve_forever()
