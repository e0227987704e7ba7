"""Stand-in for the app's backend (the real one cannot be had): HTTP entry point.

    python3 stubs/backend/server.py --ip 127.0.0.1 --data DIR [--ports 80,9090] [--pidfile F] [--detach]

Serves every route of the api_*.py modules beside this file on IP:80 and IP:9090, with a
fresh sqlite database DIR/backend.db and uploads in DIR/uploads (served at /uploads/<name>).
How to add an area: see the guide at the top of core.py.
"""
import argparse
import glob
import importlib
import mimetypes
import os
import shutil
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
sys.path.insert(0, HERE)
sys.dont_write_bytecode = True                  # keep __pycache__ out of the source tree
import core  # noqa: E402


def log(msg):
    sys.stderr.write(msg + '\n')
    sys.stderr.flush()


class Handler(BaseHTTPRequestHandler):
    server_version = 'stand-in'

    def parse_request(self):
        # The app may send raw spaces inside the query (api.md section 0): re-join them.
        words = self.raw_requestline.rstrip(b'\r\n').split(b' ')
        if len(words) > 3 and words[-1].startswith(b'HTTP/'):
            self.raw_requestline = b' '.join(
                [words[0], b'%20'.join(words[1:-1]), words[-1]]) + b'\r\n'
        return super().parse_request()

    def log_message(self, fmt, *args):
        pass                                    # one line per request is written by handle_any

    def read_body(self):
        if 'chunked' in (self.headers.get('Transfer-Encoding') or '').lower():
            out = b''
            while True:
                size = int(self.rfile.readline().split(b';')[0].strip() or b'0', 16)
                if size == 0:
                    while self.rfile.readline() not in (b'\r\n', b'\n', b''):
                        pass
                    return out
                out += self.rfile.read(size)
                self.rfile.readline()
        n = int(self.headers.get('Content-Length') or 0)
        return self.rfile.read(n) if n > 0 else b''

    def send(self, res):
        self.send_response(res.code)
        self.send_header('Content-Type', res.content_type)
        self.send_header('Content-Length', str(len(res.body)))
        self.end_headers()
        if self.command != 'HEAD':
            self.wfile.write(res.body)

    def handle_any(self):
        action = '-'
        try:
            # The request line was decoded as latin-1; raw UTF-8 in the URL is restored here.
            raw_path = self.path.encode('latin-1').decode('utf-8', 'replace')
            body = self.read_body() if self.command == 'POST' else b''
            if core.norm_path(raw_path).startswith('/uploads/'):
                res = self.static(core.norm_path(raw_path.split('?')[0]))
            else:
                req = core.Request(self.command, raw_path, self.headers, body)
                action = req.action
                res = core.dispatch(req)
        except Exception:
            import traceback
            traceback.print_exc()
            res = core.Response(core.to_json(core.fail('server error')), code=500)
        log('%s %s action=%s -> %d' % (self.command, self.path.split('?')[0], action, res.code))
        self.send(res)

    def static(self, path):
        name = os.path.basename(path)
        f = os.path.join(core.UPLOAD_DIR, name)
        if not name or not os.path.isfile(f):
            return core.Response(core.to_json(core.fail('no such file')), code=404)
        with open(f, 'rb') as fh:
            data = fh.read()
        return core.Response(data, mimetypes.guess_type(name)[0] or 'application/octet-stream')

    do_GET = do_POST = do_HEAD = handle_any


def load_modules(db):
    mods = [importlib.import_module(os.path.basename(f)[:-3])
            for f in sorted(glob.glob(os.path.join(HERE, 'api_*.py')))]
    mods.sort(key=lambda m: (getattr(m, 'ORDER', 50), m.__name__))
    for m in mods:
        if getattr(m, 'SCHEMA', None):
            db.executescript(m.SCHEMA)
    for m in mods:
        if hasattr(m, 'seed'):
            m.seed(db)
    db.commit()
    return [m.__name__ for m in mods]


def main():
    ap = argparse.ArgumentParser()
    ap.add_argument('--ip', default='127.0.0.1')
    ap.add_argument('--data', required=True)
    ap.add_argument('--ports', default='80,9090')
    ap.add_argument('--pidfile')
    ap.add_argument('--detach', action='store_true', help='own session (started by stubs/start)')
    a = ap.parse_args()
    if a.detach:
        try:
            os.setsid()
        except OSError:
            pass                                # already a session/group leader

    # bind first: a start that fails on a busy port must not wipe a running server's data
    servers = [ThreadingHTTPServer((a.ip, int(p)), Handler) for p in a.ports.split(',')]
    for s in servers:
        s.daemon_threads = True
    data = os.path.abspath(a.data)
    os.makedirs(data, exist_ok=True)
    dbfile = os.path.join(data, 'backend.db')
    for f in (dbfile, dbfile + '-journal'):
        if os.path.exists(f):
            os.remove(f)
    core.UPLOAD_DIR = os.path.join(data, 'uploads')
    shutil.rmtree(core.UPLOAD_DIR, ignore_errors=True)
    os.makedirs(core.UPLOAD_DIR)

    names = load_modules(core.open_db(dbfile))
    if a.pidfile:
        with open(a.pidfile, 'w') as f:
            f.write('%d\n' % os.getpid())
    log('backend stand-in on %s ports %s, modules %s, routes %d'
        % (a.ip, a.ports, ','.join(names), len(core.ROUTES)))
    for s in servers[1:]:
        threading.Thread(target=s.serve_forever, daemon=True).start()
    servers[0].serve_forever()


if __name__ == '__main__':
    main()
