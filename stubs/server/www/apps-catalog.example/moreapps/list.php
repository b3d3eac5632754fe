{"WildPhotoEditor": [
  {"name": "Wild Photo Editor", "logo": "https://apps-catalog.example/icons/a1.png", "package": "com.example.wildphotoeditor", "image": "https://apps-catalog.example/images/a1.png"},
  {"name": "Text On Photo", "logo": "https://apps-catalog.example/icons/a2.png", "package": "com.example.textonphoto", "image": "https://apps-catalog.example/images/a2.png"},
  {"name": "Photo Blender", "logo": "https://apps-catalog.example/icons/a3.png", "package": "com.example.photoblender", "image": "https://apps-catalog.example/images/a3.png"}
]}
