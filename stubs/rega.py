#!/usr/bin/env python3
"""Stand-in for ReGa, the logic layer: keeps per interface id the devices reported to it and the
last value of each event (getValue answers it); at start it calls init(its URL, interface id) on
HMServer's /groups URL until that answers (120 s at most).
Usage: rega.py PORT GROUPS_URL INTERFACE_ID [PRESET_JSON: descriptions it holds at start]"""
import json, sys, threading, time
from xmlrpc.client import ProtocolError, ServerProxy
from xmlrpc.server import SimpleXMLRPCRequestHandler, SimpleXMLRPCServer

port, groups_url, own_id = int(sys.argv[1]), sys.argv[2], sys.argv[3]
devices, values = {own_id: {}}, {}
if len(sys.argv) > 4:
    with open(sys.argv[4]) as f:
        devices[own_id] = {d['ADDRESS']: d for d in json.load(f)}


class ReGa:
    def _dispatch(self, method, params):
        print(method, *params, flush=True)
        return getattr(self, method)(*params)

    def listDevices(self, interface_id):
        return list(devices.get(interface_id, {}).values())

    def newDevices(self, interface_id, descriptions):
        devices.setdefault(interface_id, {}).update((d['ADDRESS'], d) for d in descriptions)
        return ''

    def deleteDevices(self, interface_id, addresses):
        for address in addresses:
            devices.get(interface_id, {}).pop(address, None)
        return ''

    def setReadyConfig(self, interface_id, address):
        return address in devices.get(interface_id, {})

    def event(self, interface_id, address, key, value):
        values[address, key] = value
        return ''

    def getValue(self, address, key):
        return values[address, key]


def register(url):
    deadline = time.time() + 120
    while True:
        try:
            ServerProxy(groups_url, allow_none=True).init(url, own_id)
            return print('registered at', groups_url, flush=True)
        except (OSError, ProtocolError):
            if time.time() > deadline:
                return print('no answer from', groups_url, flush=True)
            time.sleep(1)


class ClosingHandler(SimpleXMLRPCRequestHandler):
    """Says that the connection closes after each answer, so a client does not reuse it."""
    def end_headers(self):
        self.send_header('Connection', 'close')
        super().end_headers()


server = SimpleXMLRPCServer(('127.0.0.1', port), requestHandler=ClosingHandler, logRequests=False, allow_none=True)
server.register_instance(ReGa())
print('listening on', server.server_address[1], flush=True)
threading.Thread(target=register, args=('http://127.0.0.1:%d' % server.server_address[1],), daemon=True).start()
server.serve_forever()
